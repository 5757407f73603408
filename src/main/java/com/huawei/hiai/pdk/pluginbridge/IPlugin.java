/*
 * Declares what a plugin entry object must support: setup with a client binder and plugin context,
 * version and binder queries, and release and trim hooks.
 */
package com.huawei.hiai.pdk.pluginbridge;

import android.content.Context;
import android.os.IBinder;

/**
 * What a plugin's entry class offers the engine that loads it: PluginManager2 creates the class
 * named by the plugin's binder name, calls init with the caller's binder and the plugin context,
 * and hands out getPluginBinder.
 */
public interface IPlugin {
    void init(IBinder clientBinder, Context pluginContext);

    int getVersion();

    IBinder getPluginBinder();

    void onRelease();

    void onTrim();
}
