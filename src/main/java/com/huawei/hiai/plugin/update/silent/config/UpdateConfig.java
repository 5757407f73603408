/*
 * Gson-mapped top-level silent update configuration: a version, whitelists, rescheduling limits, a
 * batch switch, per-priority JobServiceConfig2 sections and batch rules. The nested sections start
 * as default objects, so a key absent from the JSON leaves a default section. isConfigValid
 * rejects such a default, because a default JobServiceConfig2 has chargeRetryDelay 0.
 */
package com.huawei.hiai.plugin.update.silent.config;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;

import java.util.List;

public class UpdateConfig {
    @SerializedName("version")
    private int version;
    @SerializedName("pluginUpdateWhitelist")
    private List<String> pluginUpdateWhitelist;
    @SerializedName("reScheduleDelay")
    private int reScheduleDelay;
    @SerializedName("reScheduleCount")
    private int reScheduleCount;
    @SerializedName("batchSwitch")
    private boolean batchSwitch;

    @SerializedName("whitePackageSigned")
    private List<String> whitePackageSigned;

    @SerializedName("high")
    private JobServiceConfig2 high = new JobServiceConfig2();
    @SerializedName("medium")
    private JobServiceConfig2 medium = new JobServiceConfig2();
    @SerializedName("low")
    private JobServiceConfig2 low = new JobServiceConfig2();
    @SerializedName("carMedium")
    private JobServiceConfig2 carMedium = new JobServiceConfig2();
    @SerializedName("pluginBatchUpdateRules")
    private PluginBatchUpdateRules pluginBatchUpdateRules = new PluginBatchUpdateRules();

    private boolean isCarMediumValid() {
        return carMedium.isValid();
    }

    private boolean isHighValid() {
        return high.isValid();
    }

    private boolean isLowValid() {
        return low.isValid();
    }

    private boolean isMediumValid() {
        return medium.isValid();
    }

    private boolean arePriorityRulesValid() {
        return isHighValid()
                && isMediumValid()
                && isLowValid();
    }

    private boolean isReScheduleValid() {
        // The delay must be positive and the count non-negative; a reScheduleDelay of 0, which is
        // also the default, fails.
        return reScheduleDelay > 0 && reScheduleCount >= 0;
    }

    public JobServiceConfig2 getCarMedium() {
        return carMedium;
    }

    public JobServiceConfig2 getHigh() {
        return high;
    }

    public JobServiceConfig2 getLow() {
        return low;
    }

    public JobServiceConfig2 getMedium() {
        return medium;
    }

    public PluginBatchUpdateRules getPluginBatchUpdateRules() {
        return pluginBatchUpdateRules;
    }

    public int getReScheduleCount() {
        return reScheduleCount;
    }

    public int getReScheduleDelay() {
        return reScheduleDelay;
    }

    /**
     * This list and whitePackageSigned have no default, so they are null when the JSON omits them.
     */
    public List<String> getPluginUpdateWhitelist() {
        return pluginUpdateWhitelist;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getWhitePackageSigned() {
        return whitePackageSigned;
    }

    public boolean isBatchSwitch() {

        return batchSwitch;
    }

    public boolean isConfigValid() {
        // Car devices validate only the carMedium section and ignore high, medium, low and the
        // reschedule limits. Other devices need all three priority sections and valid
        // rescheduling, and carMedium is not checked for them.
        return SilentUpdateUtil2.isCarDevice()
                ? isCarMediumValid()
                : arePriorityRulesValid() && isReScheduleValid();
    }
}
