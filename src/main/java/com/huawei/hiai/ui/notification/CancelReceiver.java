/*
 * Handles the broadcast sent by the cancel action on the progress notifications. It rejects a null
 * context, a null intent or any other action, then reads the plugin name extra and passes it to
 * PluginNotificationManager.showDownloadFailed.
 */
package com.huawei.hiai.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * cancel downloading task
 *
 */
public class CancelReceiver extends BroadcastReceiver {
    private static final String TAG = CancelReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        HiAILog.i(TAG, "CancelReceiver onReceive");
        if (context == null) {
            HiAILog.i(TAG, "context is null");
            return;
        }

        if (intent == null) {
            HiAILog.i(TAG, "intent is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            HiAILog.e(TAG, "action is null");
            return;
        }

        // This string must match the action set on the cancel intents in ProgressBaseNotification
        // and ProgressNotificationBase.
        if (!action.equals("com.huawei.hiai.notification.action")) {
            HiAILog.e(TAG, "action error");
            return;
        }

        // Reading the extra can throw while unparcelling a malformed bundle; that case is only
        // logged.
        try {
            String pluginName = intent.getStringExtra("plugin_name");
            PluginNotificationManager.getInstance().showDownloadFailed(pluginName);
        } catch (BadParcelableException e) {
            HiAILog.e(TAG, "pluginName is invalid");
        }
    }
}
