/*
 * Holds one process-wide pool of four worker threads. Every fixedExecute task runs there, so long
 * tasks delay later ones.
 */
package com.huawei.hiai.pdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's shared fixed thread pool.
 */
public final class ThreadPoolManager {
    private static final int POOL_SIZE = 4;

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    /**
     * When four tasks are running, further tasks wait in the fixed pool's unbounded queue.
     */
    private final ExecutorService fixedPool = Executors.newFixedThreadPool(POOL_SIZE);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void fixedExecute(Runnable task) {
        // Returns at once; the task runs later on one of the pool threads.
        fixedPool.execute(task);
    }
}
