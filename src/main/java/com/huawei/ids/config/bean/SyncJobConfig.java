/*
 * Pairs two JobServiceConfig instances, periodicJob and deadlineJob, read from JSON by Gson. The
 * pair is valid only when both jobs pass their own check. The constructor creates a separate
 * default for each, so a fresh instance is valid.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 数据同步任务创建
 */
public class SyncJobConfig implements Config {
    @SerializedName("periodicJob")
    private JobServiceConfig periodicJob;

    @SerializedName("deadlineJob")
    private JobServiceConfig deadlineJob;

    /**
     * Separate instances keep edits made through one getter from showing up in the other job.
     */
    public SyncJobConfig() {
        this.periodicJob = new JobServiceConfig();
        this.deadlineJob = new JobServiceConfig();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SyncJobConfig)) {
            return false;
        }
        SyncJobConfig that = (SyncJobConfig) o;
        return !(!Objects.equals(periodicJob, that.periodicJob)
                || !Objects.equals(deadlineJob, that.deadlineJob));
    }

    public JobServiceConfig getDeadlineJob() {
        return deadlineJob;
    }

    public JobServiceConfig getPeriodicJob() {
        return periodicJob;
    }

    @Override
    public int hashCode() {
        return Objects.hash(periodicJob, deadlineJob);
    }

    @Override
    public boolean isValid() {
        // Both jobs must be non-null. JobServiceConfig rejects a positive period together with a
        // positive deadline, but nothing here checks that periodicJob actually sets a period or
        // that deadlineJob sets a deadline.
        return this.periodicJob.isValid() && this.deadlineJob.isValid();
    }

    public void setDeadlineJob(JobServiceConfig deadlineJob) {
        this.deadlineJob = deadlineJob;
    }

    public void setPeriodicJob(JobServiceConfig periodicJob) {
        this.periodicJob = periodicJob;
    }

    @Override
    public String toString() {
        // Both jobs are printed through JobServiceConfig.toString, which lists all ten of their
        // fields.
        return "SyncJobConfig{" + "periodicJob=" + periodicJob + ", deadlineJob=" + deadlineJob + '}';
    }
}
