/*
 * Binds an external awareness management service on demand, sends it one Message with what set to
 * 1, then unbinds. killCa sets a fresh CountDownLatch and binds, then waits up to TIME_OUT seconds
 * for the static ServiceConnection to release it. That callback records the connection flag and a
 * Messenger for the binder. killCa is synchronized, so only one bind-and-wait runs at a time.
 * After a send the shared state is reset, so the next call binds again.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.MultiUserUtil2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Kill the ca.
 */
public class AwarenessKiller {
    private static final String TAG = "AwarenessKiller";
    /**
     * Seconds killCa blocks waiting for onServiceConnected before it gives up.
     */
    private static final int TIME_OUT = 5;
    /**
     * Volatile because the connection callbacks write it on the main thread while killCa reads it
     * on the calling thread.
     */
    private static volatile boolean caConnected;
    private static Messenger messenger;
    /**
     * Created fresh each time killCa has to bind; onServiceConnected counts it down so the waiting
     * thread wakes before the timeout.
     */
    private static CountDownLatch connectLatch;

    private static ServiceConnection caConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            HiAILog.i(TAG, "onService Connected");
            caConnected = true;
            messenger = new Messenger(binder);

            // onServiceDisconnected nulls the latch, so a later reconnect by the system finds no
            // latch, and this check avoids a NullPointerException.
            if (connectLatch != null) {
                connectLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HiAILog.w(TAG, "onServiceDisconnected");
            // Clearing the state makes the next killCa bind and wait again instead of using a
            // Messenger for a dead binder.
            caConnected = false;
            messenger = null;
            connectLatch = null;
        }
    };

    private static void bindCaService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hiai",
                "com.huawei.hiai.awareness.service.AwarenessManagementService"));
        intent.setType("killCA");

        try {
            // With multiple displays enabled the bind goes through MultiUserUtil2 for the top
            // user, otherwise through the application context. A SecurityException is only logged,
            // so killCa then times out and returns false.
            if (MultiUserUtil2.isMultiDisplayEnabled()) {
                MultiUserUtil2.bindServiceTopUser(intent, caConnection);
            } else {
                AppContextHolder.getAppContext().bindService(intent, caConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (SecurityException e) {
            HiAILog.w(TAG, "exception when bind the ca service");
        }
    }

    public static synchronized boolean killCa() {
        if (!caConnected) {
            connectLatch = new CountDownLatch(1);
            HiAILog.i(TAG, "countDownLatch await begin");
            bindCaService();
            boolean result = false;
            try {
                // await returns false on timeout, but that result is only logged; the branch below
                // rereads caConnected.
                result = connectLatch.await(TIME_OUT, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "InterruptedException");
            }
            HiAILog.i(TAG, "countDownLatch await result is " + result);
        }

        if (caConnected) {
            Message message = Message.obtain();
            message.what = 1;
            try {
                messenger.send(message);
                HiAILog.w(TAG, "send the message to kill");
                // caConnected and messenger are cleared here after this unbind, since
                // onServiceDisconnected is not called for an unbind.
                AppContextHolder.getAppContext().unbindService(caConnection);
                caConnected = false;
                messenger = null;
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException");
            }

            return true;
        } else {
            return false;
        }
    }
}
