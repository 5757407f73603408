package com.huawei.hiai;

import android.app.Application;

import com.huawei.hiai.utils.AppContextHolder;

/**
 * The app's start: sets the context that the engine's parts read through AppContextHolder.
 */
public class HiAiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(this);
    }
}
