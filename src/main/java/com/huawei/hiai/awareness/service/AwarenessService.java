/*
 * Bound service that exposes the binder of plugin 0x30000, which is 196608 in the manager's
 * tables: split "awareness", class AwarenessBinder. onCreate fetches the binder once through
 * AwarenessPluginManager and reuses the plugin if this process has already loaded it. onBind hands
 * out that cached value, which is null when loading failed. onDestroy releases the plugin, and
 * onTrimMemory passes on only critical memory pressure, as onTrim.
 */
package com.huawei.hiai.awareness.service;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.huawei.hiai.pdk.pluginbridge.IPlugin;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * AwarenessService
 *
 */
public class AwarenessService extends Service {
    private static final String TAG = "AwarenessService";

    private IBinder mAwarenessBinder = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The intent is not inspected; every binding gets the same binder.
        HiAILog.d(TAG, "CAWARENESS: onBind mAwarenessBinder : " + mAwarenessBinder);
        return mAwarenessBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiAILog.d(TAG, "CAWARENESS: onCreate");
        mAwarenessBinder = AwarenessPluginManager.getInstance().getBinder(0x30000);
        HiAILog.d(TAG, "CAWARENESS: onCreate end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlugin calls onRelease and drops the plugin, so the next onCreate loads it again.
        IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30000);
        // Null here means onCreate's load failed, so there is nothing to release.
        if (plugin != null) {
            HiAILog.d(TAG, "CAWARENESS: onDestroy awarenessPlugin : " + plugin);
            AwarenessPluginManager.getInstance().releasePlugin(0x30000);
        } else {
            HiAILog.e(TAG, "CAWARENESS: onDestroy awarenessPlugin is null");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        HiAILog.i(TAG, "CAWARENESS: onTrimMemory level = " + level);
        // Lower levels are only logged. Even at the critical level the plugin stays loaded and
        // just receives onTrim.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30000);
            if (plugin != null) {
                HiAILog.d(TAG, "CAWARENESS: onTrimMemory release unused memory awarenessPlugin : " + plugin);
                plugin.onTrim();
            } else {
                HiAILog.e(TAG, "CAWARENESS: onTrimMemory awarenessPlugin is null");
            }
        }
    }
}
