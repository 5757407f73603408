/*
 * Schedules silent updates on a dedicated background thread: startUpdate lazily starts a
 * HandlerThread, builds the subclass's handler on its looper and posts message 1, which that
 * handler turns into onSilentUpdate. stopUpdate quits the thread and clears both fields, so the
 * next startUpdate creates a fresh thread and handler.
 */
package com.huawei.hiai.plugin;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * AbsUpdateManager
 * 在独立线程中调度静默更新
 *
 */
public abstract class AbsUpdateManager {
    private static final String TAG = AbsUpdateManager.class.getSimpleName();

    private HandlerThread handlerThread;

    private AbsSilentUpdateHandler handler;

    protected abstract String getThreadName();

    protected abstract AbsSilentUpdateHandler createHandler(Looper looper);

    private Looper ensureLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getThreadName());
            handlerThread.start();
        }
        // HandlerThread.getLooper waits until the new thread has prepared its looper and returns
        // null if the thread is no longer alive, which both callers treat as failure.
        return handlerThread.getLooper();
    }

    private Optional<Message> obtainMessage(int what) {
        if (handler == null) {
            Looper looper = ensureLooper();
            if (looper == null) {
                HiAILog.e(TAG, "obtainMessage getLooper return null");
                return Optional.empty();
            }
            handler = createHandler(looper);
        }

        Message message = handler.obtainMessage();
        message.what = what;
        return Optional.of(message);
    }

    public void startUpdate() {
        HiAILog.i(TAG, "startUpdate called");
        if (handler == null) {
            Looper looper = ensureLooper();
            if (looper == null) {
                HiAILog.e(TAG, "startUpdate getLooper return null");
                return;
            }
            handler = createHandler(looper);
        }

        // 1 为静默更新消息
        handler.removeMessages(1);
        Optional<Message> message = obtainMessage(1);
        if (!message.isPresent()) {
            HiAILog.e(TAG, "obtainMessage is not present");
            return;
        }
        handler.sendMessage(message.get());
    }

    public void stopUpdate() {
        HiAILog.i(TAG, "stopUpdate called");
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }
}
