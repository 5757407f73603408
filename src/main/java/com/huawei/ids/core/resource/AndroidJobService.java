/*
 * Bridges the platform JobService to the Job abstraction. Start and stop callbacks wrap the
 * platform JobParameters in AndroidJobParams and delegate to the Job from getJob, which is fetched
 * again on each callback. jobFinished with JobParams unwraps them back for the platform method.
 */
package com.huawei.ids.core.resource;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.ids.core.local.job.AndroidJobParams;
import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.intelligence.utils.exception.Assert;

/**
 * android JobService
 *
 **/
public abstract class AndroidJobService extends JobService implements JobFinishMethod {
    @Override
    public void jobFinished(JobParams params, boolean needsReschedule) {
        Assert.isTrue(params instanceof AndroidJobParams, "should be android params");
        jobFinished(((AndroidJobParams) params).getParameters(), needsReschedule);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return getJob().onStartJob(new AndroidJobParams(jobParameters));
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return getJob().onStopJob(new AndroidJobParams(jobParameters));
    }

    protected abstract Job getJob();
}
