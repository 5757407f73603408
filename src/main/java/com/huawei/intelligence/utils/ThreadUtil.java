package com.huawei.intelligence.utils;

import java.util.concurrent.ExecutorService;

public class ThreadUtil extends ComponentAware {

    /**
     * Retrieve master thread pool components
     */
    public final static String MAIN_THREAD_POOL = "mainThreadPool";

    /**
     * Gets the main thread pool
     */
    public static ExecutorService getMainThreadPool() {
        // Whatever is registered under this key must be an ExecutorService.
        return getComponent(MAIN_THREAD_POOL);
    }

}
