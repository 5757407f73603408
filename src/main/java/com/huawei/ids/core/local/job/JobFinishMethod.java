package com.huawei.ids.core.local.job;

/**
 * Decides how a job reports that it has finished.
 */
public interface JobFinishMethod {
    /**
     * Specifies method of job finish.
     *
     * @param params job param of job to finish.
     * @param needRestart flag whether to restart the job.
     */
    void jobFinished(JobParams params, boolean needRestart);
}
