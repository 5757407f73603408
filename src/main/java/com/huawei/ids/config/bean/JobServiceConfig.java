/*
 * Carries the parameters for one scheduled job: battery, charging, storage, CPU, idle and network
 * conditions, plus period, deadline and minimum-latency timings, mapped from JSON by Gson.
 * SilentUpdateConfig and SyncJobConfig each hold several of these and call isValid on every one.
 * The check accepts zero as unset for all numeric fields, and it does not allow a positive period
 * together with a positive deadline. equals and hashCode cover all ten fields.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 通知JobSchedule执行任务配置的具体参数
 */
public class JobServiceConfig implements Config {
    @SerializedName("batteryState")
    private int batteryState;

    @SerializedName("batteryNotLow")
    private boolean isBatteryNotLow;

    @SerializedName("charging")
    private boolean isCharging;

    @SerializedName("storageNotLow")
    private boolean isStorageNotLow;

    @SerializedName("cpu")
    private int cpu;

    @SerializedName("idle")
    private boolean isIdle;

    @SerializedName("period")
    private long period;

    @SerializedName("deadlineTime")
    private long deadlineTime;

    @SerializedName("minimumLatency")
    private long minimumLatency;

    @SerializedName("network")
    private int network;

    /**
     * These defaults require battery not low, charging and storage not low, with network 2 and
     * every timing zero. Because period and deadlineTime are both zero, the default instance
     * passes isValid.
     */
    public JobServiceConfig() {
        this.batteryState = 0;
        this.isBatteryNotLow = true;
        this.isCharging = true;
        this.isStorageNotLow = true;
        this.cpu = 0;
        this.isIdle = false;
        this.period = 0;
        this.deadlineTime = 0;
        this.minimumLatency = 0;
        this.network = 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JobServiceConfig)) {
            return false;
        }
        JobServiceConfig that = (JobServiceConfig) o;
        // Every one of the ten fields takes part, matching the field list passed to Objects.hash,
        // so equal objects always hash alike.
        return !(batteryState != that.batteryState
                || isBatteryNotLow != that.isBatteryNotLow
                || isCharging != that.isCharging
                || isStorageNotLow != that.isStorageNotLow
                || cpu != that.cpu
                || isIdle != that.isIdle
                || period != that.period
                || deadlineTime != that.deadlineTime
                || minimumLatency != that.minimumLatency
                || network != that.network);
    }

    public int getBatteryState() {
        return batteryState;
    }

    public int getCpu() {
        return cpu;
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public long getMinimumLatency() {
        return minimumLatency;
    }

    public int getNetwork() {
        return network;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public int hashCode() {
        return Objects.hash(batteryState, isBatteryNotLow, isCharging, isStorageNotLow, cpu, isIdle, period,
                deadlineTime, minimumLatency, network);
    }

    public boolean isBatteryNotLow() {
        return isBatteryNotLow;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public boolean isStorageNotLow() {
        return isStorageNotLow;
    }

    @Override
    public boolean isValid() {
        // Negative values in any of the six numeric fields are rejected, and zero is accepted. For
        // example, network -1 or minimumLatency -5 returns false.
        if (batteryState < 0 || cpu < 0 || period < 0 || deadlineTime < 0 || minimumLatency < 0 || network < 0) {
            return false;
        }
        // period and deadlineTime must not both be set
        if (period > 0 && deadlineTime > 0) {
            // Only positive values count as set. Period 900000 with deadlineTime 60000 ends here,
            // while period 0 with deadlineTime 60000 passes.
            return false;
        }
        return true;
    }

    public void setBatteryNotLow(boolean batteryNotLow) {
        isBatteryNotLow = batteryNotLow;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public void setDeadlineTime(long deadlineTime) {
        this.deadlineTime = deadlineTime;
    }

    public void setIdle(boolean idle) {
        isIdle = idle;
    }

    public void setMinimumLatency(long minimumLatency) {
        this.minimumLatency = minimumLatency;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setStorageNotLow(boolean storageNotLow) {
        isStorageNotLow = storageNotLow;
    }

    @Override
    public String toString() {
        return "JobServiceConfig{" + "batteryState=" + batteryState + ", batteryNotLow=" + isBatteryNotLow
                + ", charging=" + isCharging + ", storageNotLow=" + isStorageNotLow + ", cpu=" + cpu + ", idle="
                + isIdle + ", period=" + period + ", deadlineTime=" + deadlineTime + ", minimumLatency="
                + minimumLatency + ", network=" + network + '}';
    }
}
