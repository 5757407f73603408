/*
 * Groups four job parameter sets: a query job plus high, medium and low priority jobs, each a
 * JobServiceConfig read from JSON by Gson. The constructor gives every slot its own default
 * instance, so a fresh config is valid, since JobServiceConfig defaults pass their check. isValid
 * requires all four jobs to be valid. equals and hashCode compare the same four slots.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 静默更新下载策略，分优先级创建不同的执行job
 */
public class SilentUpdateConfig implements Config {
    @SerializedName("queryJob")
    private JobServiceConfig queryJob;

    @SerializedName("highPriorityJob")
    private JobServiceConfig highPriorityJob;

    @SerializedName("mediumPriorityJob")
    private JobServiceConfig mediumPriorityJob;

    @SerializedName("lowPriorityJob")
    private JobServiceConfig lowPriorityJob;

    /**
     * Each slot gets a separate instance. Changing one through its getter therefore leaves the
     * other three untouched, which would not hold if one shared object were used.
     */
    public SilentUpdateConfig() {
        this.queryJob = new JobServiceConfig();
        this.highPriorityJob = new JobServiceConfig();
        this.mediumPriorityJob = new JobServiceConfig();
        this.lowPriorityJob = new JobServiceConfig();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SilentUpdateConfig)) {
            return false;
        }
        SilentUpdateConfig that = (SilentUpdateConfig) o;
        // Objects.equals lets two null slots compare equal, so equals does not fail on null jobs,
        // unlike isValid.
        return !(!Objects.equals(queryJob, that.queryJob)
                || !Objects.equals(highPriorityJob, that.highPriorityJob)
                || !Objects.equals(mediumPriorityJob, that.mediumPriorityJob)
                || !Objects.equals(lowPriorityJob, that.lowPriorityJob));
    }

    public JobServiceConfig getHighPriorityJob() {
        return highPriorityJob;
    }

    public JobServiceConfig getLowPriorityJob() {
        return lowPriorityJob;
    }

    public JobServiceConfig getMediumPriorityJob() {
        return mediumPriorityJob;
    }

    /**
     * The live object is returned, so setting values on it changes this config directly.
     */
    public JobServiceConfig getQueryJob() {
        return queryJob;
    }

    @Override
    public int hashCode() {
        return Objects.hash(queryJob, highPriorityJob, mediumPriorityJob, lowPriorityJob);
    }

    @Override
    public boolean isValid() {
        // The checks short-circuit at the first invalid job, and all four slots must be non-null,
        // since each is dereferenced.
        return this.queryJob.isValid()
                && this.highPriorityJob.isValid()
                && this.mediumPriorityJob.isValid()
                && this.lowPriorityJob.isValid();
    }

    public void setHighPriorityJob(JobServiceConfig highPriorityJob) {
        this.highPriorityJob = highPriorityJob;
    }

    public void setLowPriorityJob(JobServiceConfig lowPriorityJob) {
        this.lowPriorityJob = lowPriorityJob;
    }

    public void setMediumPriorityJob(JobServiceConfig mediumPriorityJob) {
        this.mediumPriorityJob = mediumPriorityJob;
    }

    public void setQueryJob(JobServiceConfig queryJob) {
        this.queryJob = queryJob;
    }

    @Override
    public String toString() {
        return "SilentUpdateConfig{" + "queryJob=" + queryJob + ", highPriorityJob=" + highPriorityJob
                + ", mediumPriorityJob=" + mediumPriorityJob + ", lowPriorityJob=" + lowPriorityJob + '}';
    }
}
