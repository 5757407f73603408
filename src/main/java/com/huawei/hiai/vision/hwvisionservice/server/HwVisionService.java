/*
 * A bound service whose binder comes from the PluginServiceBinder singleton. onBind asks it for
 * the split binder with a fixed id and returns that, or returns null when the singleton is not a
 * PluginServiceBinder or the call throws RemoteException. The other lifecycle callbacks only log,
 * apart from onStartCommand's null-intent case.
 */
package com.huawei.hiai.vision.hwvisionservice.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginServiceBinder;

/**
 * Proxy service that hands out the split binder of the plugin service.
 *
 */
public class HwVisionService extends Service {
    private static final String TAG = "HwVisionService";

    /**
     * Constructor.
     */
    public HwVisionService() {
        HiAILog.d(TAG, "HwVisionService Constructor");
    }

    @Override
    public IBinder onBind(Intent intent) {
        HiAILog.d(TAG, "HwVisionService onBind." + intent.toString());
        try {
            IBinder pluginServiceBinder = PluginServiceBinder.getInstance(getApplicationContext());
            // A null instance also fails this check, so it likewise ends in a null binder.
            if (!(pluginServiceBinder instanceof PluginServiceBinder)) {
                HiAILog.e(TAG, "it's not instanceof PluginServiceBinder");
                return null;
            }
            return ((PluginServiceBinder) pluginServiceBinder).getSplitBinder(917504);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "get compatible binder error");
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiAILog.d(TAG, "HwVisionService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The system can deliver a null intent when it restarts the service; START_NOT_STICKY
        // keeps it from recreating the service after a later kill.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HiAILog.d(TAG, "HwVisionService onUnbind." + intent.toString());
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    @Override
    public void onDestroy() {
        HiAILog.d(TAG, "HwVisionService onDestroy.");
        super.onDestroy();
    }
}
