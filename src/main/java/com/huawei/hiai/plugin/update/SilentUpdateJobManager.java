/*
 * Supplies the job-registration handler to AbsUpdateManager. It names the worker thread and
 * creates a SilentUpdateJobHandler on the Looper it is handed, through a lazily created singleton.
 */
package com.huawei.hiai.plugin.update;

import android.os.Looper;

import com.huawei.hiai.plugin.AbsSilentUpdateHandler;
import com.huawei.hiai.plugin.AbsUpdateManager;

/**
 * JobService详细Handler轮询管理器
 *
 */
public class SilentUpdateJobManager extends AbsUpdateManager {
    /**
     * Holder idiom: the instance is created on the first getInstance call, once per class
     * initialization.
     */
    private static class InstanceHolder {
        private static final SilentUpdateJobManager INSTANCE = new SilentUpdateJobManager();
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static SilentUpdateJobManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SilentUpdateJobManager() {
    }

    @Override
    protected String getThreadName() {
        return "SilentUpdateJobManager";
    }

    @Override
    protected AbsSilentUpdateHandler createHandler(Looper looper) {
        return new SilentUpdateJobHandler(looper);
    }
}
