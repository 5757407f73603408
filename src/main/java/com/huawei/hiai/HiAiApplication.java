/*
 * onCreate runs once per app process, before any activity, service or receiver of that process is
 * created, so the calls below finish in this order before any of those starts.
 */
package com.huawei.hiai;

import android.app.Application;

import com.huawei.hiai.hiaid.hiaid.galnorix.GrsManager2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigManager;
import com.huawei.hiai.plugin.update.PluginModelSilentUpdateManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.InitManager;

/**
 * The app's start: sets the context that the engine's parts read through AppContextHolder, sets up
 * the route lookup (GRS) that the engine's own reports and queries use, runs the app's init, loads the
 * silent-update settings (the update jobs read them in whatever process the scheduler starts), then
 * schedules the periodic silent-update query (job 1).
 */
public class HiAiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before the init calls below, so any of them that reads
        // AppContextHolder already finds it.
        AppContextHolder.setAppContext(this);
        GrsManager2.getInstance().init(this);
        InitManager.getInstance().init(this);
        SilentConfigManager.getInstance().loadConfig();
        // This call runs last, after loadConfig, so the scheduled query finds the silent-update
        // settings already loaded in this process.
        PluginModelSilentUpdateManager.getInstance().startUpdate();
    }
}
