package com.huawei.ids.core.local.job;

/**
 * Interface of job service, in which you can override methods to implements your definite job handlers.
 */
public interface Job {
    /**
     * Called when job starts to be executed.
     *
     * @param params job parameters.
     * @return true if job need still running, else false.
     */
    boolean onStartJob(JobParams params);

    /**
     * Called when the job is stopped.
     *
     * @param params job parameters.
     * @return true if Scheduler should reschedule the job, else false.
     */
    boolean onStopJob(JobParams params);
}
