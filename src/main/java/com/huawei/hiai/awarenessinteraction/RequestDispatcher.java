/*
 * Keeps one process-wide connection to a bound service and tracks whether it is up. The
 * ServiceConnection callbacks set the connected flag and the Messenger when the service binds or
 * drops. On connect they also count down connectedSignal so a thread waiting on it can go on.
 * disconnect unbinds through the application context and clears the flag.
 */
package com.huawei.hiai.awarenessinteraction;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/** 请求转发器 */
public class RequestDispatcher {
    private static final String LOG_TAG = "RequestDispatcher";

    private static RequestDispatcher instance;

    private CountDownLatch connectedSignal;

    /**
     * Volatile because it is written from the ServiceConnection callbacks and read from whatever
     * thread calls disconnect.
     */
    private volatile boolean connected = false;

    private Messenger messenger;

    private final ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    HiAILog.i(LOG_TAG, "onService Connected");
                    connected = true;
                    messenger = new Messenger(service);
                    connectedSignal.countDown();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    HiAILog.w(LOG_TAG, "onServiceDisconnected");
                    connected = false;
                    messenger = null;
                }
            };

    /**
     * Lazily creates the single instance, and is synchronized so two first callers cannot each
     * create one.
     */
    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Returns true whether or not a connection existed; when not connected it skips unbindService
     * entirely.
     */
    public boolean disconnect() {
        if (!connected) {
            HiAILog.i(LOG_TAG, "it has been disconnected to service");
            return true;
        }
        Context context = AppContextHolder.getAppContext();
        context.unbindService(serviceConnection);
        // Cleared here as well, because onServiceDisconnected is not called for an unbind made
        // from this side.
        connected = false;
        return true;
    }
}
