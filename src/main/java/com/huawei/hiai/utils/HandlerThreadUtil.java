package com.huawei.hiai.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.pdk.utils.HiAILog;

public class HandlerThreadUtil {
    private static final String tag = "w";

    private static HandlerThread handlerThread;

    /**
     * Initialised on construction, so the background thread starts when the singleton is first
     * created.
     */
    private Handler handler = new RunnableHandler(obtainLooper());

    /**
     * Basic Handle message that point to the Runnable
     *
     */
    private class RunnableHandler extends Handler {
        RunnableHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message types 1 and 2 carry a Runnable in obj. Any other type is logged and
            // dropped without running anything.
            switch (msg.what) {
                case 1:
                case 2:
                    if (!(msg.obj instanceof Runnable)) {
                        HiAILog.e(tag, "it's not instanceof Runnable");
                        break;
                    }
                    runSafely((Runnable) msg.obj);
                    break;
                default:
                    HiAILog.e(tag, "unHandled msg : " + msg.what);
            }
        }
    }

    private HandlerThreadUtil() {
    }

    /**
     * Returns the singleton instance
     *
     */
    public static HandlerThreadUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final HandlerThreadUtil INSTANCE = new HandlerThreadUtil();
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. getLooper() blocks until
     * that thread's looper is ready.
     */
    private static synchronized Looper obtainLooper() {
        if (null == handlerThread) {
            handlerThread = new HandlerThread(HandlerThreadUtil.class.getSimpleName());
            handlerThread.setDaemon(true);
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    private void runSafely(Runnable run) {
        if (null == run) {
            HiAILog.e(tag, "msgRun : run is null");
            return;
        }
        run.run();
    }

    /**
     * Encapsulates the handler.postDelayed() method.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Encapsulates the handler.removeMessages() method.
     */
    public void removeMessages(int messageType) {
        // Only messages of this type still waiting in the queue are removed. A task that is
        // already running is not interrupted.
        HiAILog.d(tag, "removeMessages what: " + messageType);
        if (handler.hasMessages(messageType)) {
            handler.removeMessages(messageType);
        }
    }

    /**
     * Encapsulates the runnable method that has been placed in the message pool
     */
    public void post(Runnable runnable) {
        handler.obtainMessage(1, runnable).sendToTarget();
    }

    /**
     * Encapsulates the handler.sendMessageDelayed(message) method.
     *
     * @param what runnable message type
     * @param runnable object of Runnable
     * @param delayMillis Delay millis
     */
    public void sendMessageDelayed(int what, Runnable runnable, long delayMillis) {
        Message runnableMessage = handler.obtainMessage(what, runnable);
        handler.sendMessageDelayed(runnableMessage, delayMillis);
    }

    /**
     * Encapsulates the handler.sendMessageDelayed(message) method.
     *
     * @param runnable object of Runnable
     * @param delayMillis Delay millis
     */
    public void postMessageDelayed(Runnable runnable, long delayMillis) {
        Message runnableMessage = handler.obtainMessage(1, runnable);
        handler.sendMessageDelayed(runnableMessage, delayMillis);
    }
}
