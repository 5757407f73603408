/*
 * Starts a PluginPriorityCheckTask thread when the system runs this charging job, passing false as
 * the third argument where TimeDelayJobService passes true.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 充电场景插件升级 JobService
 *
 */

public class ChargeJobService extends JobService {
    private PluginPriorityCheckTask updateThread;

    @Override
    public boolean onStartJob(JobParameters params) {
        HiAILog.i("ChargeJobService", "ChargeJobService onStartJob,jobId=" + params.getJobId());
        updateThread = new PluginPriorityCheckTask(this, params, false);
        updateThread.start();
        // Returning true tells JobScheduler the job goes on in the thread, which must end it with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
