/*
 * Describes the conditions under which a job-service task runs: battery, charging, storage, cpu,
 * idle state, periodic interval, deadline, start latency and network type. Gson maps these fields
 * from JSON, and SilentUpdateConfig holds four instances and checks each one with isValid.
 */
package com.huawei.ids.core.resource.config.bean;

import android.app.job.JobInfo;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * job service 配置类
 */
@Data
@NoArgsConstructor
public class JobServiceConfig implements Config {
    /**
     * 电池状态
     */
    @SerializedName("batteryState")
    private int batteryState = 0;

    /**
     * 是否电池电量不能过低，否则需要等待电量上升
     */
    @SerializedName("batteryNotLow")
    private boolean isBatteryNotLow = true;

    /**
     * 处于充电状态下，去执行任务
     */
    @SerializedName("charging")
    private boolean isCharging = true;

    /**
     * 是否存储空间不能过低
     */
    @SerializedName("storageNotLow")
    private boolean isStorageNotLow = true;

    /**
     * cpu配置
     */
    @SerializedName("cpu")
    private int cpu = 0;

    /**
     * 处于休眠且不活跃时，执行任务
     */
    @SerializedName("idle")
    private boolean isIdle = false;

    /**
     * 周期性任务，执行的时间间隔
     */
    @SerializedName("period")
    private long period = 0L;

    /**
     * 任务最晚截止时间
     */
    @SerializedName("deadlineTime")
    private long deadlineTime = 0L;

    /**
     * 延迟多长时间再执行
     */
    @SerializedName("minimumLatency")
    private long minimumLatency = 0L;

    /**
     * 网络类型，默认任何网络
     */
    @SerializedName("network")
    private int network = JobInfo.NETWORK_TYPE_ANY;

    @Override
    public boolean isValid() {
        // Every numeric field must be non-negative, and period and deadlineTime may not both be
        // positive; JobInfo.Builder also refuses an override deadline on a periodic job. For
        // example, period 900000 with deadlineTime 0 passes, but adding deadlineTime 60000 fails.
        // All defaults pass, including network, whose default NETWORK_TYPE_ANY is positive.
        return batteryState >= 0
                && cpu >= 0
                && period >= 0
                && deadlineTime >= 0
                && minimumLatency >= 0
                && network >= 0
                && !(period > 0 && deadlineTime > 0);
    }
}
