/*
 * Stand-in for the platform plugin manager's update client. The plugin cloud and the installer
 * are not rebuilt: the plugins it knows are those published to it (what the plugin cloud offers),
 * it keeps a real list of the plugins it has installed, and it answers on a pool of threads, as the
 * installer service answers from another process on its binder threads (a callback may wait for
 * the next answer).
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginUpdateManager {
    private static final Map<String, CloudPluginDetailInfo> KNOWN = new ConcurrentHashMap<>();
    private static final Map<String, Integer> INSTALLED = new ConcurrentHashMap<>();
    private static PluginUpdateManager instance;

    private final ExecutorService worker = Executors.newCachedThreadPool();
    private boolean autoUpdate = true;
    private int nextTag = 1;

    public static synchronized PluginUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginUpdateManager();
        }
        return instance;
    }

    /**
     * Offers a plugin as the plugin cloud would.
     */
    public static void publish(CloudPluginDetailInfo info) {
        KNOWN.put(info.getPluginName(), info);
    }

    /**
     * The installed plugins and their versions.
     */
    public static Map<String, Integer> getInstalledPlugins() {
        return INSTALLED;
    }

    public void registerAutoUpdate(boolean isAutoUpdate) {
        autoUpdate = isAutoUpdate;
    }

    public int queryPluginBasicInfoByName(List<String> names, IPluginQueryCallback callback) {
        worker.execute(() -> {
            List<CloudPluginInfo> result = new ArrayList<>();
            for (String name : names) {
                CloudPluginDetailInfo known = KNOWN.get(name);
                if (known != null) {
                    CloudPluginInfo info = new CloudPluginInfo();
                    info.setPluginName(name);
                    info.setVersionCode(known.getVersionCode());
                    result.add(info);
                }
            }
            try {
                callback.onResult(0, result);
            } catch (RemoteException e) {
                // the caller is gone
            }
        });
        return 0;
    }

    public void queryPluginDetailInfo(List<String> names, IPluginQueryDetailCallback callback) {
        worker.execute(() -> {
            List<CloudPluginDetailInfo> result = new ArrayList<>();
            for (String name : names) {
                if (KNOWN.containsKey(name)) {
                    result.add(KNOWN.get(name));
                }
            }
            try {
                callback.onResult(0, result);
            } catch (RemoteException e) {
                // the caller is gone
            }
        });
    }

    /**
     * Installs the named plugins it knows: progress, then status 0 for each; an unknown name gets
     * status -1.
     */
    public synchronized int startInstall(List<String> names, int size, IPluginUpdateStateListener listener) {
        int tag = nextTag++;
        worker.execute(() -> {
            try {
                for (String name : names) {
                    CloudPluginDetailInfo known = KNOWN.get(name);
                    if (known == null) {
                        listener.onStatus(tag, -1, "unknown plugin " + name);
                        continue;
                    }
                    listener.onStatus(tag, 4, "");
                    listener.onProgress(tag, 100);
                    INSTALLED.put(name, known.getVersionCode());
                    listener.onStatus(tag, 0, "");
                }
            } catch (RemoteException e) {
                // the caller is gone
            }
        });
        return tag;
    }

    public boolean cancelInstall(int tag) {
        return false;
    }
}
