/*
 * Combines the six sections of the ids configuration into one object that Gson fills from JSON.
 * Each field reads the key named in its SerializedName and starts as a default instance or an
 * empty list, so a key missing from the input keeps its default. isValid is true only when every
 * nested section is valid.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * ids配置
 *
 */
@Data
@NoArgsConstructor
public class IdsConfig implements Config {
    /**
     * 静默更新配置
     */
    @SerializedName("silentUpdateConfig")
    private SilentUpdateConfig silentUpdateConfig = new SilentUpdateConfig();
    /**
     * 数据同步任务配置
     */
    @SerializedName("syncJobConfig")
    private SyncJobConfig syncJobConfig = new SyncJobConfig();

    /**
     * 数据同步频率配置
     */
    @SerializedName("syncFrequencyConfig")
    private List<SyncFrequencyConfig> syncFrequencyConfig = new ArrayList<>();

    /**
     * 任务执行配置
     */
    @SerializedName("jobExecuteConfig")
    private JobExecuteConfig jobExecuteConfig = new JobExecuteConfig();

    /**
     * 真实路径domain配置
     */
    @SerializedName("realPathDomainsConfig")
    private RealPathDomainsConfig realPathDomainsConfig = new RealPathDomainsConfig();

    /**
     * 数据表老化配置
     */
    @SerializedName("tableAgeConfig")
    private List<TableAgeConfig> tableAgeConfig = new ArrayList<>();

    @Override
    public boolean isValid() {
        // Evaluation stops at the first invalid section, and empty lists pass because allMatch is
        // true on an empty stream. A new IdsConfig returns false, because the default
        // RealPathDomainsConfig has no domains.
        return silentUpdateConfig.isValid()
                && syncJobConfig.isValid()
                && syncFrequencyConfig.stream().allMatch(SyncFrequencyConfig::isValid)
                && jobExecuteConfig.isValid()
                && realPathDomainsConfig.isValid()
                && tableAgeConfig.stream().allMatch(TableAgeConfig::isValid);
    }
}
