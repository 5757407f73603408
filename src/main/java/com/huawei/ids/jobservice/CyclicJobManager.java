/*
 * Lazily created singleton, built through the holder class, that gives the base class q its
 * handler-thread name and a CyclicJobHandler bound to the looper it is given.
 */
package com.huawei.ids.jobservice;

import android.os.Looper;

import com.huawei.hiai.plugin.p;
import com.huawei.hiai.plugin.q;

/**
 * Scheduled Task Manager.
 *
 */
public class CyclicJobManager extends q {
    private static final String HANDLER_THREAD_NAME = "CyclicJobManager";

    public static CyclicJobManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected p getUpdateHandler(Looper looper) {
        return new CyclicJobHandler(looper);
    }

    private CyclicJobManager() {
    }

    @Override
    protected String getHandlerThreadName() {
        return HANDLER_THREAD_NAME;
    }

    /**
     * Loaded on the first getInstance call, which creates the only instance.
     */
    private static class InstanceHolder {
        private static final CyclicJobManager INSTANCE = new CyclicJobManager();
    }
}
