package com.huawei.hiai;

import android.app.Application;

import com.huawei.hiai.plugin.update.PluginModelSilentUpdateManager;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * The app's start: sets the context that the engine's parts read through AppContextHolder, then
 * schedules the periodic silent-update query (job 1).
 */
public class HiAiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(this);
        PluginModelSilentUpdateManager.getInstance().startUpdate();
    }
}
