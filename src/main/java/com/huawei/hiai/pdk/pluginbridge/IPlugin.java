package com.huawei.hiai.pdk.pluginbridge;

import android.content.Context;
import android.os.IBinder;

/**
 * A plugin as the engine loads it from its split: built through its no-argument constructor, then
 * initialized with the engine's core binder and the split's context.
 */
public interface IPlugin {
    void init(IBinder coreBinder, Context pluginContext);

    int getVersion();

    IBinder getPluginBinder();

    void onRelease();

    void onTrim();
}
