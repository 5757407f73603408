/*
 * Implements Scheduler by delegating to Android's JobScheduler and converting between JobInfo and
 * AndroidJobRequirements in both directions. getSystemService returns this wrapper rather than the
 * raw JobScheduler.
 */
package com.huawei.ids.core.local.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.huawei.ids.core.base.SystemServiceHolder;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Android scheduler implement.
 */
public class AndroidScheduler implements Scheduler, SystemServiceHolder {
    private static final String TAG = "AndroidScheduler";

    private JobScheduler scheduler;

    /**
     * Constructor.
     *
     * @param scheduler job scheduler.
     */
    public AndroidScheduler(JobScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void cancel(int jobId) {
        scheduler.cancel(jobId);
    }

    @Override
    public List<JobRequirements> getAllPendingJobs() {
        return scheduler.getAllPendingJobs().stream()
                .map(AndroidJobRequirements::new)
                .collect(Collectors.toList());
    }

    @Override
    public JobRequirements getPendingJob(int jodId) {
        // Returns null when no job with this id is pending; otherwise it queries again and wraps
        // the result.
        if (scheduler.getPendingJob(jodId) == null) {
            return null;
        }
        return new AndroidJobRequirements(scheduler.getPendingJob(jodId));
    }

    public JobScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isJobScheduled(int jodId, String className) {
        // Returns true only when a pending job with this id targets a service whose class name
        // equals className. A pending job under the same id for another class is cancelled and
        // false is returned, so the caller can schedule under that id.
        JobInfo jobInfo = scheduler.getPendingJob(jodId);
        if (jobInfo == null) {
            return false;
        } else if (jobInfo.getService().getClassName().equals(className)) {
            Logger.info(TAG, "no need to schedule job %d again", jodId);
            return true;
        } else {
            /* pending job points to another service class, cancel it */
            scheduler.cancel(jodId);
            return false;
        }
    }

    @Override
    public int schedule(JobRequirements jobRequirements) {
        Assert.isTrue(jobRequirements instanceof AndroidJobRequirements,
                "should be android job requirements");

        // JobScheduler returns 1 on success and 0 on failure, the same values as
        // Scheduler.RESULT_SUCCESS and RESULT_FAILURE, so the code is passed through unchanged.
        return scheduler.schedule(((AndroidJobRequirements) jobRequirements).getJobInfo());
    }

    @Override
    public Object getSystemService() {
        return this;
    }
}
