/*
 * Job entry point for the awareness-only plugin check. Each start hands the job to a new
 * LoadedPluginCheckTask thread, and that thread ends the job with jobFinished.
 */
package com.huawei.hiai.plugin.checkplugin;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class LoadedCaCheckService extends JobService {
    private LoadedPluginCheckTask mCheckTask;

    /**
     * onStartJob
     *
     * @param jobParameters jobParameters
     * @return true
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        mCheckTask = new LoadedPluginCheckTask(this, jobParameters, true);
        mCheckTask.start();
        // Returning true keeps the job open while the thread works. A stop returns false, so no
        // reschedule is asked.
        return true;
    }

    /**
     * onStopJob
     *
     * @param jobParameters jobParameters
     * @return false
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
