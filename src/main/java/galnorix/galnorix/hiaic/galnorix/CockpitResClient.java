/*
 * Binds to a remote cockpit resource service and forwards custom events to it over binder. The
 * constructor starts the bind and blocks the calling thread for up to one second, waiting for the
 * connection callback. That callback stores the proxy and sets the connected flag, which
 * notifyEvent checks before each call. A wait that times out does not undo the bind, so a
 * connection that arrives later still enables notifyEvent.
 */
package galnorix.galnorix.hiaic.galnorix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import galnorix.galnorix.hiaic.hiaia.IHwCockpitResManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CockpitResClient
 */
public class CockpitResClient {
    private Context context;
    private IHwCockpitResManager service;
    /**
     * Volatile, so a value set by the connection callbacks is seen by notifyEvent callers on any
     * thread.
     */
    private volatile boolean connected = false;
    /**
     * Counted down on the first connection. Later reconnects find it already at zero.
     */
    private CountDownLatch connectLatch = new CountDownLatch(1);

    /**
     * CockpitResClient constructor
     *
     * @param context application context
     */
    public CockpitResClient(Context context) {
        this.context = context;
        bindService();
    }

    private boolean bindService() {
        try {
            Intent intent = new Intent("com.huawei.hosauto.crm.CRM_SERVICE");
            intent.setPackage("com.huawei.hosauto.crm");
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The proxy is stored before connected becomes true, so a caller that sees
                    // connected as true also sees the proxy.
                    CockpitResClient.this.service = IHwCockpitResManager.Stub.asInterface(service);
                    Log.i("HwCockpitResManagerSdk", "connect service success");
                    connected = true;
                    connectLatch.countDown();
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Only the flag is cleared; service keeps the old proxy, but notifyEvent won't
                    // use it until a reconnect sets connected again.
                    connected = false;
                }
            };

            // The boolean from context.bindService is ignored. Success is judged only by whether
            // the callback arrives within the wait.
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            boolean bindResult = bindAndWait();
            Log.i("HwCockpitResManagerSdk", "bindResult :" + bindResult);
            return bindResult;
        } catch (SecurityException ex) {
            Log.e("HwCockpitResManagerSdk", "bind exception happen");
            return false;
        }
    }

    private boolean awaitConnection() throws InterruptedException {
        try {
            return connectLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.e("HwCockpitResManagerSdk", " InterruptedException happen: " + ex.getMessage());
        }
        return false;
    }

    /**
     * awaitConnection catches interruption itself, so a timeout comes back here as false and is
     * returned directly. The trailing timeout log runs only after one of the caught exceptions.
     */
    private boolean bindAndWait() {
        try {
            return awaitConnection();
        } catch (InterruptedException ex) {
            Log.e("HwCockpitResManagerSdk", " thread exception expected: " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e("HwCockpitResManagerSdk", " thread exception expected: " + ex.getMessage());
        }
        Log.e("HwCockpitResManagerSdk", " service connect timeout ");
        return false;
    }

    /**
     * notify custom event
     *
     * @param eventType eventType
     * @param eventInfo eventInfo
     */
    public void notifyEvent(int eventType, String eventInfo) {
        // Events sent before the connection arrives or after a disconnect are logged and dropped,
        // not queued.
        if (!connected) {
            Log.e("HwCockpitResManagerSdk", "getService: connected = false");
            return;
        }

        try {
            service.notifyEvent(eventType, eventInfo);
        } catch (RemoteException e) {
            Log.e("HwCockpitResManagerSdk", "Notify perbooster event: " + eventType + " : " + e.toString());
        }
    }
}
