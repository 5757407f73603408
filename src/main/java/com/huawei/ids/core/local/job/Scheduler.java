package com.huawei.ids.core.local.job;

import java.util.List;

/**
 * This handles client interactions with the {@link Job} manager service. The {@link Scheduler}
 * is responsible for setting up jobs that should run and its constraints.
 */
public interface Scheduler {
    /**
     * Returned from {@link #schedule(JobRequirements)} if a job cannot be scheduled successfully.
     */
    int RESULT_FAILURE = 0;

    /**
     * Returned from {@link #schedule(JobRequirements)} if a job was scheduled successfully.
     */
    int RESULT_SUCCESS = 1;

    /**
     * Cancel a job that is pending in the.
     * JobScheduler with the given id.
     *
     * @param jobId job id to cancel
     */
    void cancel(int jobId);

    /**
     * Returns a list of all currently-scheduled jobs for calling application. This returns a list of
     * all jobs submitted from within this application.
     *
     * @return list of jobRequirements.
     */
    List<JobRequirements> getAllPendingJobs();

    /**
     * Returns job by jobId in pending jobs or null.
     *
     * @param jobId job id.
     * @return JobRequirement or null.
     */
    JobRequirements getPendingJob(int jobId);

    /**
     * Checks if a job is scheduled, a cancel is required if job has already been scheduled with different className.
     *
     * @param jobId job id.
     * @param className service class name.
     * @return true if job has already been scheduled.
     */
    boolean isJobScheduled(int jobId, String className);

    /**
     * Register a task with the {@link Job} manager service.
     *
     * @param jobRequirements job requirements.
     * @return result code.
     */
    int schedule(JobRequirements jobRequirements);
}
