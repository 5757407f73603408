/*
 * Sets, for one data domain, a sync limit period and the largest number of syncs allowed in it;
 * IdsConfig keeps a list of these and requires each one to pass isValid.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.utils.StringUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * sync frequency配置
 */
@Data
@NoArgsConstructor
public class SyncFrequencyConfig implements Config {
    /**
     * 数据域
     */
    @SerializedName("domain")
    private String domain = "common";

    /**
     * 同步周期
     */
    @SerializedName("syncLimitPeriod")
    private long syncLimitPeriod = 24 * 60;

    /**
     * 同步次数限制
     */
    @SerializedName("syncLimitTimes")
    private int syncLimitTimes = 50;

    @Override
    public boolean isValid() {
        // The domain must not be blank according to StringUtils.isBlank, and both limits must be
        // strictly positive, so syncLimitTimes 0 or syncLimitPeriod -1 fails. The default period
        // 24 * 60 evaluates to 1440.
        return !StringUtils.isBlank(domain)
                && syncLimitPeriod > 0
                && syncLimitTimes > 0;
    }
}
