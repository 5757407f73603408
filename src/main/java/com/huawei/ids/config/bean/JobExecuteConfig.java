/*
 * Holds whether job execution should be delayed and the largest delay allowed, read from JSON by
 * Gson, with defaults of no delay and zero.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * job执行时的延迟配置数据
 */
public class JobExecuteConfig implements Config {
    @SerializedName("isNeedDelay")
    private boolean isNeedDelay;

    @SerializedName("maxDelayTime")
    private long maxDelayTime;

    public JobExecuteConfig() {
        this.isNeedDelay = false;
        this.maxDelayTime = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JobExecuteConfig)) {
            return false;
        }
        JobExecuteConfig that = (JobExecuteConfig) o;
        return !(isNeedDelay != that.isNeedDelay || maxDelayTime != that.maxDelayTime);
    }

    public long getMaxDelayTime() {
        return maxDelayTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(isNeedDelay, maxDelayTime);
    }

    public boolean isNeedDelay() {
        return isNeedDelay;
    }

    @Override
    public boolean isValid() {
        // Only the delay bound is checked, and isNeedDelay is ignored. For example, -1 fails,
        // while 0 passes even when isNeedDelay is true.
        return maxDelayTime >= 0;
    }

    public void setMaxDelayTime(long maxDelayTime) {
        this.maxDelayTime = maxDelayTime;
    }

    public void setNeedDelay(boolean needDelay) {
        isNeedDelay = needDelay;
    }

    @Override
    public String toString() {
        // The text labels maxDelayTime as "delayTime", which differs from both the field name and
        // the JSON key "maxDelayTime".
        return "JobExecuteConfig{" + "isNeedDelay=" + isNeedDelay + ", delayTime=" + maxDelayTime + '}';
    }
}
