package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Lets job-backed priority tasks expose their job flag, parameters, service and a hook for
 * retrying failed work.
 */
public interface PriorityTask {
    String getJobFlag();

    JobParameters getJobParameters();

    JobService getJobService();

    void retryFailedTask();
}
