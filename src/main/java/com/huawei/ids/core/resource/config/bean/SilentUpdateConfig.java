/*
 * Groups the job-service settings for the query job and for the high, medium and low priority jobs
 * of silent update, each read from its own JSON key. The section is valid only when all four
 * JobServiceConfig entries are valid, and IdsConfig checks this section first.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 静默更新配置
 *
 */
@Data
@NoArgsConstructor
public class SilentUpdateConfig implements Config {
    /**
     * 查询任务
     */
    @SerializedName("queryJob")
    private JobServiceConfig queryJob = new JobServiceConfig();

    /**
     * 高优先级任务
     */
    @SerializedName("highPriorityJob")
    private JobServiceConfig highPriorityJob = new JobServiceConfig();

    /**
     * 中优先级任务
     */
    @SerializedName("mediumPriorityJob")
    private JobServiceConfig mediumPriorityJob = new JobServiceConfig();

    /**
     * 低优先级任务
     */
    @SerializedName("lowPriorityJob")
    private JobServiceConfig lowPriorityJob = new JobServiceConfig();

    @Override
    public boolean isValid() {
        // The checks run in the order query, high, medium, low and stop at the first invalid job;
        // four default JobServiceConfig instances all pass.
        return queryJob.isValid()
                && highPriorityJob.isValid()
                && mediumPriorityJob.isValid()
                && lowPriorityJob.isValid();
    }
}
