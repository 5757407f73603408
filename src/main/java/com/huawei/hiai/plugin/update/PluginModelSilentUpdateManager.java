/*
 * Supplies the model-update handler to the shared polling logic in AbsUpdateManager. It names the
 * worker thread and creates a PluginModelSilentUpdateHandler on the Looper it is handed, through a
 * lazily created singleton.
 */
package com.huawei.hiai.plugin.update;

import android.os.Looper;

import com.huawei.hiai.plugin.AbsSilentUpdateHandler;
import com.huawei.hiai.plugin.AbsUpdateManager;

/**
 * model下载更新轮询器
 *
 */
public class PluginModelSilentUpdateManager extends AbsUpdateManager {
    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final PluginModelSilentUpdateManager INSTANCE = new PluginModelSilentUpdateManager();
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static PluginModelSilentUpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PluginModelSilentUpdateManager() {
    }

    @Override
    protected String getThreadName() {
        return "PluginModelSilentUpdateHandlerThread";
    }

    @Override
    protected AbsSilentUpdateHandler createHandler(Looper looper) {
        return new PluginModelSilentUpdateHandler(looper);
    }
}
