/*
 * Job entry point for the idle variant of the medium-priority update. It starts a
 * MediumPriorityUpdateTask with isTimeDelay true, but only when
 * SilentUpdateManager.isUpdateAllowed() returns true.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.newmedium;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;

public class MediumPriorityIdleService extends JobService {
    private MediumPriorityUpdateTask updateTask;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        HiAILog.d("MediumPriorityIdleService", "Medium priority job called.");

        boolean isConditionFitSilentUpdate = SilentUpdateManager.isUpdateAllowed();
        if (!isConditionFitSilentUpdate) {
            HiAILog.d("MediumPriorityIdleService", "MediumPriorityIdleService, Update conditions are not satisfied.");
            return false;
        }
        updateTask = new MediumPriorityUpdateTask(this, jobParameters, true);
        updateTask.start();

        // Returning true keeps the job active until the task calls jobFinished. The false from
        // onStopJob asks the system not to reschedule on a stop.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
