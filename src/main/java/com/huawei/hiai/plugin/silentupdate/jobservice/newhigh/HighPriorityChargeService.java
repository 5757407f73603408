/*
 * Job service for the high priority update job that runs under charging constraints. It refuses to
 * start unless SilentUpdateManager allows updates; otherwise it runs a HighPriorityUpdateTask on a
 * new thread and reports the job as still working.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.newhigh;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;

public class HighPriorityChargeService extends JobService {
    /**
     * Holds the last started task so onStopJob can stop it; it stays null if no start passed the
     * check.
     */
    private HighPriorityUpdateTask priorityTask;

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParams) {
        HiAILog.d("HighPriorityChargeService", "HighPriorityChargeService called.");
        if (!SilentUpdateManager.isUpdateAllowed()) {
            HiAILog.d("HighPriorityChargeService", "HighPriorityChargeService, Update conditions are not satisfied.");
            return false;
        }
        HiAILog.d("HighPriorityChargeService", "HighPriorityChargeService starts. Job id is " + jobParams.getJobId());
        // Passing true marks this as the charge job, so the task uses job id 118 and the charge
        // retry counters.
        this.priorityTask = new HighPriorityUpdateTask(this, jobParams, true);
        this.priorityTask.start();
        // Returning true tells the scheduler that work continues on the task thread, which must
        // call jobFinished.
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
