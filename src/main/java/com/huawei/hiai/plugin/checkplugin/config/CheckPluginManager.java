package com.huawei.hiai.plugin.checkplugin.config;

import com.huawei.hiai.utils.AppContextHolder;

/**
 * holds the auto recovery config.
 */
public class CheckPluginManager {
    /**
     * Starts as an empty config, so getConfig never returns null and hasAutoRecoveryPlugins is
     * false until a parsed config replaces it.
     */
    private AutoRecoveryConfig config = new AutoRecoveryConfig();

    static {
        // base plugin file dir path, the result is not kept
        AppContextHolder.getAppContext()
            .getFilesDir()
            .getParent();
    }

    /**
     * getInstance
     * @return CheckPluginManager
     */
    public static CheckPluginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public AutoRecoveryConfig getConfig() {
        return config;
    }

    private CheckPluginManager() {
    }

    /**
     * The holder class defers construction to the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final CheckPluginManager INSTANCE = new CheckPluginManager();
    }

}
