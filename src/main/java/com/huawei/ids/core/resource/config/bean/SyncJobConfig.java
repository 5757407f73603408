/*
 * Holds the settings for two job services, a periodic one and a deadline one; both fields start as
 * default instances, so JSON that omits a key still leaves an object in place.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * 同步任务配置类
 *
 */
@Data
public class SyncJobConfig implements Config {
    /**
     * 周期性任务信息配置
     */
    @SerializedName("periodicJob")
    private JobServiceConfig periodicJob = new JobServiceConfig();

    /**
     * 最迟时限任务配置
     */
    @SerializedName("deadlineJob")
    private JobServiceConfig deadlineJob = new JobServiceConfig();

    @Override
    public boolean isValid() {
        // Valid only if both parts pass their own checks, and the deadline check is skipped when
        // the periodic one fails.
        return periodicJob.isValid() && deadlineJob.isValid();
    }
}
