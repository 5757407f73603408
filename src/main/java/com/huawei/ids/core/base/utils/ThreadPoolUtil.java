/*
 * Holds one process-wide executor, built lazily on the first getInstance through the holder class,
 * whose initialization the JVM runs once and thread-safely.
 */
package com.huawei.ids.core.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background pool of the ids core: start-up tasks, ageing, authority writes, cloud
 * calls. Idle threads end after a minute; the threads are daemons so they never keep the process
 * alive.
 */
public class ThreadPoolUtil {
    private static final int POOL_SIZE = 4;

    private static final long KEEP_ALIVE_SECONDS = 60L;

    private final ExecutorService defaultThreadPool;

    private ThreadPoolUtil() {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            // The counter keeps rising as timed-out threads are replaced, so the names run
            // ids-pool-1, ids-pool-2 and on without reuse.
            Thread thread = new Thread(runnable, "ids-pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // Core and maximum size are both 4 and the queue is unbounded, so a fifth concurrent task
        // waits in the queue instead of being rejected or getting a new thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        executor.allowCoreThreadTimeOut(true);
        defaultThreadPool = executor;
    }

    public static ThreadPoolUtil getInstance() {
        return Holder.INSTANCE;
    }

    public ExecutorService getDefaultThreadPool() {
        return defaultThreadPool;
    }

    private static class Holder {
        private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();
    }
}
