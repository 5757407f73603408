/*
 * Holds whether a job start is delayed and the upper bound of that delay, read from JSON by Gson.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 任务执行配置
 *
 */
@Data
@NoArgsConstructor
public class JobExecuteConfig implements Config {
    /**
     * 是否需要延迟启动
     */
    @SerializedName("isNeedDelay")
    private boolean isNeedDelay = false;

    /**
     * 任务最大延迟时间
     */
    @SerializedName("maxDelayTime")
    private long maxDelayTime = 0;

    @Override
    public boolean isValid() {
        // Only the bound is checked: any non-negative maxDelayTime passes, including the default
        // 0, whatever isNeedDelay is.
        return maxDelayTime >= 0;
    }
}
