/*
 * Root of a Gson-mapped configuration tree that holds silent-update job settings, sync job
 * settings, a list of per-domain sync frequency limits, a job delay setting and a list of
 * real-path domains. The constructor fills every field with a default object, so a freshly built
 * instance has no null members. isValid chains the children's own checks, so the tree is valid
 * only when every part is. equals and hashCode use the same five fields, which keeps them
 * consistent for use in sets or as map keys.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 配置数据结构类
 */
public class IdsConfig implements Config {
    @SerializedName("silentUpdateConfig")
    private SilentUpdateConfig silentUpdateConfig;

    @SerializedName("syncJobConfig")
    private SyncJobConfig syncJobConfig;

    @SerializedName("syncFrequencyConfig")
    private List<SyncFrequencyConfig> syncFrequencyConfig;

    @SerializedName("jobExecuteConfig")
    private JobExecuteConfig jobExecuteConfig;

    @SerializedName("realPathDomainsConfig")
    private RealPathDomainsConfig realPathDomainsConfig;

    /**
     * When Gson builds the object through this no-arg constructor, any field absent from the JSON
     * keeps the default set here.
     */
    public IdsConfig() {
        this.silentUpdateConfig = new SilentUpdateConfig();
        this.syncJobConfig = new SyncJobConfig();
        this.syncFrequencyConfig = new ArrayList<>();
        this.jobExecuteConfig = new JobExecuteConfig();
        this.realPathDomainsConfig = new RealPathDomainsConfig();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IdsConfig)) {
            return false;
        }
        IdsConfig that = (IdsConfig) o;
        // Objects.equals treats two null fields as equal, and the list comparison is
        // order-sensitive, so the same frequency entries in a different order make two configs
        // unequal.
        return !(!Objects.equals(silentUpdateConfig, that.silentUpdateConfig)
                || !Objects.equals(syncJobConfig, that.syncJobConfig)
                || !Objects.equals(syncFrequencyConfig, that.syncFrequencyConfig)
                || !Objects.equals(jobExecuteConfig, that.jobExecuteConfig)
                || !Objects.equals(realPathDomainsConfig, that.realPathDomainsConfig));
    }

    public JobExecuteConfig getJobExecuteConfig() {
        return this.jobExecuteConfig;
    }

    public RealPathDomainsConfig getRealPathDomainsConfig() {
        return realPathDomainsConfig;
    }

    public SilentUpdateConfig getSilentUpdateConfig() {
        return silentUpdateConfig;
    }

    public List<SyncFrequencyConfig> getSyncFrequencyConfig() {
        return this.syncFrequencyConfig;
    }

    public SyncJobConfig getSyncJobConfig() {
        return syncJobConfig;
    }

    @Override
    public int hashCode() {
        return Objects.hash(silentUpdateConfig, syncJobConfig, syncFrequencyConfig, jobExecuteConfig,
                realPathDomainsConfig);
    }

    /**
     * Each child must be non-null, because each one is dereferenced. An empty frequency list
     * passes, since allMatch on an empty stream is true. A default-constructed instance fails at
     * the last check: its realPathDomainsConfig holds an empty domain list.
     */
    @Override
    public boolean isValid() {
        return this.silentUpdateConfig.isValid()
                && this.syncJobConfig.isValid()
                && this.syncFrequencyConfig.stream().allMatch(SyncFrequencyConfig::isValid)
                && this.jobExecuteConfig.isValid()
                && realPathDomainsConfig.isValid();
    }

    public void setJobExecuteConfig(JobExecuteConfig jobExecuteConfig) {
        this.jobExecuteConfig = jobExecuteConfig;
    }

    public void setRealPathDomainsConfig(RealPathDomainsConfig realPathDomainsConfig) {
        this.realPathDomainsConfig = realPathDomainsConfig;
    }

    public void setSilentUpdateConfig(SilentUpdateConfig silentUpdateConfig) {
        this.silentUpdateConfig = silentUpdateConfig;
    }

    /**
     * The list reference itself is stored, so later changes to the caller's list show up in this
     * config and in isValid.
     */
    public void setSyncFrequencyConfig(List<SyncFrequencyConfig> syncFrequencyConfig) {
        this.syncFrequencyConfig = syncFrequencyConfig;
    }

    public void setSyncJobConfig(SyncJobConfig syncJobConfig) {
        this.syncJobConfig = syncJobConfig;
    }

    @Override
    public String toString() {
        return "IdsConfig{"
                + "silentUpdateConfig=" + silentUpdateConfig
                + ", syncJobConfig=" + syncJobConfig
                + ", syncFrequencyConfig=" + syncFrequencyConfig
                + ", jobExecuteConfig=" + jobExecuteConfig
                + ", realPathDomainsConfig=" + realPathDomainsConfig
                + '}';
    }
}
