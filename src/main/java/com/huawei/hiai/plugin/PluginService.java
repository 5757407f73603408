/*
 * Bound service that hands out one of three singleton binders depending on the action of the bind
 * intent, and on beta builds counts bound clients and logs the process memory usage on each bind
 * and unbind.
 */
package com.huawei.hiai.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.MultiUserUtil2;

/**
 * PluginService servers connection
 *
 */
public class PluginService extends Service {
    private static final String TAG = "PluginService";
    /**
     * Only updated when SystemPropertiesUtil reports a beta build, so on other builds it stays at
     * 0.
     */
    private int connectedClients = 0;

    public PluginService() {
        HiAILog.d(TAG, "PluginService");
    }

    private void trackClientConnection(Boolean isConnected) {
        if (!SystemPropertiesUtil.isBetaType()) {
            HiAILog.d(TAG, "user type is not beta, do not dump memory info.");
            return;
        }
        int count = connectedClients;
        if (isConnected) {
            connectedClients = ++count;
        } else {
            connectedClients = --count;
        }
        HiAILog.i(TAG, "connected client count " + connectedClients);
        // The memory query runs on the shared handler thread from HandlerThreadUtil, keeping
        // Debug.getMemoryInfo off the bind and unbind path; the values logged are in kilobytes.
        HandlerThreadUtil.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
                HiAILog.i(TAG, " HiAI name: " + " memory(kb) static " + "totalPss: " + memoryInfo.getTotalPss() + ", "
                        + "dalvikPss: " + memoryInfo.dalvikPss + ", " + "nativePss: " + memoryInfo.nativePss + ", "
                        + "otherPss: " + memoryInfo.otherPss);

            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Checked before any binder is returned; killSelf is called with this service's tag when
        // the multi-display top-user condition holds.
        if (MultiUserUtil2.isMultiDisplayTopUser()) {
            MultiUserUtil2.killSelf(TAG);
        }

        trackClientConnection(true);
        IBinder iBinder = null;
        // A null intent or an unrecognised action falls through to the general
        // PluginServiceBinder; the silent-update and push-token actions return their own
        // singletons and are counted as connections like any other bind.
        if (intent != null) {
            HiAILog.i(TAG, "onBind , package name " + intent.getPackage());
            if ("com.huawei.hiai.silent.update".equals(intent.getAction())) {
                HiAILog.i(TAG, "START_SILENT_UPDATE");
                iBinder = SilentUpdateBinder.getInstance();
                return iBinder;
            } else if ("com.huawei.hiai.push.getToken".equals(intent.getAction())) {
                HiAILog.i(TAG, "GET_PUSH_TOKEN");
                iBinder = PushTokenBinder.getInstance();
                return iBinder;
            }
        }
        iBinder = PluginServiceBinder.getInstance(getApplicationContext());
        HiAILog.d(TAG, "onBind. iBinder = " + iBinder);
        return iBinder;
    }

    @Override
    public void onCreate() {
        HiAILog.i(TAG, "PluginService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        HiAILog.i(TAG, "PluginService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null) {
            HiAILog.i(TAG, "unBind , package name " + intent.getPackage());
        }
        trackClientConnection(false);
        // Returns the base Service result, which is false, so the system does not call onRebind
        // for later binds.
        return super.onUnbind(intent);
    }
}
