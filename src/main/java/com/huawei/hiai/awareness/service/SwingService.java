/*
 * Bound service for plugin 0x30001, which is 196609 in the plugin manager's tables and the only ID
 * mapped to the "swing" split, with class SwingBinder. onCreate gets the binder once from
 * AwarenessPluginManager, reusing a plugin this process has already loaded. onBind returns that
 * value for every intent, and it is null if loading failed. onDestroy releases the plugin, and
 * onTrimMemory forwards only TRIM_MEMORY_RUNNING_CRITICAL, as onTrim.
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
 * for swing
 *
 */
public class SwingService extends Service {
    private static final String TAG = "SwingService";

    private IBinder mAwarenessSwingBinder = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The intent is ignored; a null binder here means the swing split or its class could not
        // be loaded in onCreate.
        HiAILog.d(TAG, "CAWARENESS SWING: onBind mAwarenessSwingBinder : " + mAwarenessSwingBinder);
        return mAwarenessSwingBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiAILog.i(TAG, "CAWARENESS SWING: onCreate");
        mAwarenessSwingBinder = AwarenessPluginManager.getInstance().getBinder(0x30001);
        HiAILog.i(TAG, "CAWARENESS SWING: onCreate end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlugin calls onRelease and drops the plugin, so the next onCreate loads it again.
        IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30001);
        // Null here means onCreate's load failed, so there is nothing to release.
        if (plugin != null) {
            HiAILog.d(TAG, "CAWARENESS SWING: onDestroy swingPlugin : " + plugin);
            AwarenessPluginManager.getInstance().releasePlugin(0x30001);
        } else {
            HiAILog.e(TAG, "CAWARENESS SWING: onDestroy swingPlugin is null");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        HiAILog.i(TAG, "CAWARENESS SWING: onTrimMemory level = " + level);
        // Lower levels are only logged. Even at the critical level the plugin stays loaded and
        // just receives onTrim.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30001);
            if (plugin != null) {
                HiAILog.d(TAG, "CAWARENESS SWING: onTrimMemory release unused memory swingPlugin : " + plugin);
                plugin.onTrim();
            } else {
                HiAILog.e(TAG, "CAWARENESS SWING: onTrimMemory swingPlugin is null");
            }
        }
    }
}
