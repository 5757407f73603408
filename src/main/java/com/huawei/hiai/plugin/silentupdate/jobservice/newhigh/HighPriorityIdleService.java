/*
 * Job service for the high priority update job that runs under idle constraints. It mirrors the
 * charge service: it checks that updates are allowed, then runs a HighPriorityUpdateTask on its
 * own thread.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.newhigh;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;

public class HighPriorityIdleService extends JobService {
    /**
     * Holds the last started task so onStopJob can stop it; it stays null if no start passed the
     * check.
     */
    private HighPriorityUpdateTask priorityTask;

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParams) {
        HiAILog.d("HighPriorityIdleService", "HighPriorityIdleService called.");
        if (!SilentUpdateManager.isUpdateAllowed()) {
            HiAILog.d("HighPriorityIdleService", "HighPriorityIdleService, Update conditions are not satisfied.");
            return false;
        }
        HiAILog.d("HighPriorityIdleService", "HighPriorityIdleService starts. Job id is " + jobParams.getJobId());
        // Passing false marks this as the idle job, so the task uses job id 117 and treats its
        // judge as time-delayed.
        this.priorityTask = new HighPriorityUpdateTask(this, jobParams, false);
        this.priorityTask.start();
        // Returning true keeps the job open until the task thread calls jobFinished.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParams) {
        HighPriorityUpdateTask highPriorityUpdateTask = this.priorityTask;
        if (highPriorityUpdateTask != null) {
            highPriorityUpdateTask.stopTask();
            return false;
        }
        return false;
    }
}
