package com.huawei.hiai.plugin.update;

/**
 * Interface used to stop a ModelSilentUpdateThread task
 */
public interface UpdateTask {
    /**
     * stop task
     */
    void stopTask();
}
