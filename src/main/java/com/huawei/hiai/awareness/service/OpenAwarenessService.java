/*
 * Bound service for plugin 0x30003, which the plugin manager's tables list as 196611 in the
 * "awareness" split with class OpenAwarenessBinder. onCreate gets the binder once from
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

public class OpenAwarenessService extends Service {
    private static final String TAG = "OpenAwarenessService";

    private IBinder mOpenAwarenessBinder = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The intent is ignored; a null binder here means the plugin failed to load in onCreate.
        HiAILog.d(TAG, "CAWARENESS: onBind mOpenAwarenessBinder : " + mOpenAwarenessBinder);
        return mOpenAwarenessBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiAILog.i(TAG, "CAWARENESS: onCreate");
        mOpenAwarenessBinder = AwarenessPluginManager.getInstance().getBinder(0x30003);
        HiAILog.i(TAG, "CAWARENESS: onCreate end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlugin calls onRelease and drops the plugin, so the next onCreate loads it again.
        IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30003);
        // Null here means onCreate's load failed, so there is nothing to release.
        if (plugin != null) {
            HiAILog.d(TAG, "CAWARENESS: onDestroy awarenessOpenPlugin : " + plugin);
            AwarenessPluginManager.getInstance().releasePlugin(0x30003);
        } else {
            HiAILog.e(TAG, "CAWARENESS: onDestroy awarenessOpenPlugin is null");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        HiAILog.i(TAG, "CAWARENESS: onTrimMemory level = " + level);
        // Lower levels are only logged. Even at the critical level the plugin stays loaded and
        // just receives onTrim.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(0x30003);
            if (plugin != null) {
                HiAILog.d(TAG, "CAWARENESS: onTrimMemory release unused memory awarenessOpenPlugin : " + plugin);
                plugin.onTrim();
            } else {
                HiAILog.e(TAG, "CAWARENESS: onTrimMemory awarenessOpenPlugin is null");
            }
        }
    }
}
