/*
 * Handler base class that runs on the given looper and turns each message whose what is 1 into a
 * call to onSilentUpdate; any other message code is logged as an error and dropped.
 */
package com.huawei.hiai.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * AbsSilentUpdateHandler
 * 处理静默更新消息的Handler
 *
 */
public abstract class AbsSilentUpdateHandler extends Handler {
    private static final String TAG = AbsSilentUpdateHandler.class.getSimpleName();

    protected AbsSilentUpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        // 1 为静默更新消息
        if (message.what != 1) {
            HiAILog.e(TAG, "illegal message: " + message.what);
            return;
        }

        HiAILog.d(TAG, "handleMessage: " + message.what);
        onSilentUpdate();
    }

    protected abstract void onSilentUpdate();
}
