/*
 * Stand-in for the platform plugin manager's entry point (the installer service is not rebuilt).
 */
package com.huawei.pluginmanager;

import android.content.Context;

public class PluginManager {
    /**
     * The installer service level this stand-in offers.
     */
    private static final int VERSION = 10;

    private static Context context;

    public static boolean init(Context appContext) {
        context = appContext;
        return appContext != null;
    }

    public static int getVersion() {
        return VERSION;
    }
}
