/*
 * Holds one lazily created shared instance, which in turn lazily creates one cached thread pool,
 * and execute hands each task to that pool. Creating the instance is guarded by the class lock and
 * creating the pool by the instance lock, so concurrent first calls cannot make two of either.
 */
package com.huawei.hiai.utils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutorUtil {
    private volatile static ThreadPoolExecutorUtil instance;
    private ExecutorService executor;

    /**
     * 私有化构造函数
     */
    private ThreadPoolExecutorUtil() {

    }

    /**
     * 获取ThreadPoolExecutorUtil单例
     *
     * @return ThreadPoolExecutorUtil实例
     */
    public static ThreadPoolExecutorUtil getInstance() {
        // 同步代码块，保证单例模式的实现
        synchronized (ThreadPoolExecutorUtil.class) {
            // Every call takes the class lock, not only the first one.
            if (instance == null) {
                instance = new ThreadPoolExecutorUtil();
            }
            return instance;
        }
    }

    /**
     * 接受一个 Runnable
     * 对象，并将其提交到线程池中执行。
     *
     * @param task
     *            任务
     */
    public void execute(Runnable task) {
        HiAILog.i("ThreadPoolExecutorUtil","ThreadPoolExecutorUtil execute");
        getExecutor().execute(task);
    }

    /**
     * 获取线程池
     *
     * @return ExecutorService
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // A cached pool starts a new thread when no idle thread is free and reuses idle ones,
            // so it places no upper bound on the number of threads.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
