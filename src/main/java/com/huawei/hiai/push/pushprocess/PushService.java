/*
 * Acts as a command endpoint: binding with one of two known actions starts work. One action
 * subscribes the push token to IDS; the other starts push channel setup asynchronously. Binding
 * returns no interface, so the action string is the whole request.
 */
package com.huawei.hiai.push.pushprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.push.task.PushIdsTask;

/**
 * start Up Server
 */
public class PushService extends Service {
    private static final String TAG = PushService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        if (intent != null) {
            HiAILog.i(TAG, "getAction: " + intent.getAction()
                    + " package name " + intent.getPackage());

            // Unknown actions and a null intent do nothing, and onBind returns null in every case,
            // so callers never get a binder to talk to.
            if ("com.huawei.hiai.subscriblePushTokenToIds".equals(intent.getAction())) {
                HiAILog.i(TAG, "PushService SUBSCRIBLE_PUSHTOKEN_TO_IDS");

                PushIdsTask.INSTANCE.subscribePushTokenToIds();
            } else if ("com.huawei.hiai.initPushChannel".equals(intent.getAction())) {
                HiAILog.i(TAG, "PushService INIT_PUSH_CHANNEL");

                PushManager.getInstance().initPushAsync();
            }
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null) {
            HiAILog.i(TAG, "unBind , package name " + intent.getPackage());
        }
        return super.onUnbind(intent);
    }
}
