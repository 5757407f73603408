/*
 * Provides a timed wait and a wake-all, shared by the whole process through one static lock and
 * condition.
 */
package com.huawei.hiai.utils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程阻塞帮助类
 */
public class LockConditionUtil {
    private static final String TAG = "k0";

    private static final Lock LOCK = new ReentrantLock();

    private static Condition condition = LOCK.newCondition();

    /* 线程阻塞方法 */
    public static void waitMillis(int timeMills) {
        // await requires holding LOCK and releases it while waiting, which lets notifyWaiters
        // acquire it.
        LOCK.lock();
        try {
            // Returns after the timeout, after notifyWaiters, or on a spurious wakeup. An
            // interrupt is only logged, so the caller cannot tell which of these ended the wait.
            condition.await(timeMills, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "InterruptedException" + e.getMessage());
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 唤醒所有等待该条件的线程
     */
    public static void notifyWaiters() {
        LOCK.lock();
        try {
            // 唤醒所有等待的线程
            condition.signalAll();
        } finally {
            LOCK.unlock();
        }
    }


}
