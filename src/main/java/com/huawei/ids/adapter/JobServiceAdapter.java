/*
 * Base JobService whose start handler cancels the job it was started for and reports that no work
 * is running. As a result, the scheduler drops the job instead of running it again.
 */
package com.huawei.ids.adapter;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.huawei.hiai.utils.AppContextHolder;

public abstract class JobServiceAdapter extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        final int jobId = params.getJobId();
        final Context context = AppContextHolder.getAppContext();
        // Without an application context, false is returned and the job stays scheduled.
        if (context == null) {
            return false;
        }

        Object systemService = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!(systemService instanceof JobScheduler)) {
            return false;
        }
        JobScheduler jobScheduler = (JobScheduler) systemService;
        // Cancelling by the started job's own id removes it from the scheduler, so a periodic job
        // does not fire again.
        jobScheduler.cancel(jobId);

        // Returning false tells the system the work is finished and that no jobFinished call will
        // follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled after the system stops it.
        return false;
    }


}
