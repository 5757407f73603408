package com.huawei.hiai;

import android.app.Application;

import com.huawei.hiai.plugin.update.PluginModelSilentUpdateManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.InitManager;

/**
 * The app's start: sets the context that the engine's parts read through AppContextHolder, runs the
 * app's init, then schedules the periodic silent-update query (job 1).
 */
public class HiAiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(this);
        InitManager.getInstance().init(this);
        PluginModelSilentUpdateManager.getInstance().startUpdate();
    }
}
