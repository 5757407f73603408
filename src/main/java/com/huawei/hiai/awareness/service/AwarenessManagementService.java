/*
 * Bound service that returns one of three binders, chosen by the MIME type of the binding intent.
 * onCreate loads the management plugin (0x30006) and the proxy plugin (0x30007) once through the
 * shared AwarenessPluginManager and caches their binders. onBind only returns what is cached, so a
 * plugin that failed to load gives a null binder until the service is created again. A "killCA"
 * binding instead gets a Messenger whose handler runs on a private HandlerThread and ends the
 * whole process on message code 1. onDestroy stops that thread and releases both plugins, and
 * onTrimMemory forwards critical pressure to them.
 */
package com.huawei.hiai.awareness.service;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hiai.pdk.pluginbridge.IPlugin;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * management service of awareness SDK
 *
 */
public class AwarenessManagementService extends Service {
    private static final String TAG = "AwarenessManagementService";

    /**
     * Intent type that asks for the kill Messenger instead of a plugin binder.
     */
    private static final String KILL_CA_BY_HIAI = "killCA";

    private static final String FROM_HIAI = "hiai";

    /**
     * Equal to 196614 in the plugin manager's tables, which map it to the "awareness" split and
     * the management binder class.
     */
    private static final int AWARENESS_MANAGEMENT_PLUGIN_ID = 0x30006; // 196614

    private static final int AWARENESS_PROXY_PLUGIN_ID = 0x30007; // 196615

    private static final int SIGNAL_OF_KILL_CA = 1;

    private IBinder mAwarenessProxyBinder;

    private IBinder mAwarenessBinder = null;

    private HandlerThread handlerThread;

    /**
     * A null intent becomes the empty string, and a non-null intent may still return a null type;
     * neither matches a constant in onBind, so both fall through to the proxy binder.
     */
    private String getTypeFromIntent(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getType();
    }

    private void onPluginDestroy(int pluginId) {
        AwarenessPluginManager.getInstance().releasePlugin(pluginId);
    }

    private void onPluginTrimMemory(int pluginId) {
        IPlugin plugin = AwarenessPluginManager.getInstance().getLoadedPlugin(pluginId);
        if (plugin != null) {
            HiAILog.d(TAG, "CAWARENESS: onTrimMemory release unused memory plugin : " + plugin);
            plugin.onTrim();
        } else {
            HiAILog.e(TAG, "CAWARENESS: onTrimMemory plugin is null");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        String type = getTypeFromIntent(intent);
        HiAILog.i(TAG, "CAWARENESS: the type is " + type);
        if (TextUtils.equals(KILL_CA_BY_HIAI, type)) {
            // The thread is created on the first kill binding and reused by later ones, but each
            // such binding still gets a new Messenger and handler on that one looper.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("AwarenessManagementService");
                handlerThread.start();
            }
            IBinder binder = new Messenger(new KillAwarenessHandler(handlerThread.getLooper())).getBinder();
            HiAILog.i(TAG, "CAWARENESS: return awarenessKilledBinder: " + binder);
            return binder;
        }
        if (TextUtils.equals(FROM_HIAI, type)) {
            HiAILog.i(TAG, "CAWARENESS: return awarenessBinder: " + mAwarenessBinder);
            return mAwarenessBinder;
        }
        HiAILog.i(TAG, "CAWARENESS: return awarenessProxyBinder : " + mAwarenessProxyBinder);
        return mAwarenessProxyBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAwarenessBinder = AwarenessPluginManager.getInstance().getBinder(AWARENESS_MANAGEMENT_PLUGIN_ID);
        mAwarenessProxyBinder = AwarenessPluginManager.getInstance().getBinder(AWARENESS_PROXY_PLUGIN_ID);
        HiAILog.i(TAG,
            "CAWARENESS: onCreate, plugin loaded: " + (mAwarenessBinder != null && mAwarenessProxyBinder != null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any queued kill message; resetting to null lets a later kill
        // binding start a new thread.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        onPluginDestroy(AWARENESS_MANAGEMENT_PLUGIN_ID);
        onPluginDestroy(AWARENESS_PROXY_PLUGIN_ID);
    }

    @Override
    public void onTrimMemory(int level) {
        HiAILog.i(TAG, "CAWARENESS: onTrimMemory level = " + level);
        // Only the critical level reaches the plugins, and only as onTrim; both plugins stay in
        // the manager's map and the cached binders are kept.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            onPluginTrimMemory(AWARENESS_MANAGEMENT_PLUGIN_ID);
            onPluginTrimMemory(AWARENESS_PROXY_PLUGIN_ID);
        }
    }

    private static class KillAwarenessHandler extends Handler {
        KillAwarenessHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Any other code is logged and ignored. Code 1 kills the process hosting this service,
            // which ends every other component running in that process too.
            if (msg.what == SIGNAL_OF_KILL_CA) {
                HiAILog.d(TAG, "CAWARENESS: ready to self-killed");
                // kill current ca service process
                Process.killProcess(Process.myPid());
            } else {
                HiAILog.i(TAG, "CAWARENESS: it is not the signal to self-killed");
            }
        }
    }
}
