/*
 * Starts a PluginPriorityCheckTask thread when the system runs this time-delay job, passing true
 * as the third argument where ChargeJobService passes false.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 延时场景插件升级检查类
 *
 */

public class TimeDelayJobService extends JobService {
    private PluginPriorityCheckTask updateThread;

    @Override
    public boolean onStartJob(JobParameters params) {
        HiAILog.i("TimeDelayJobService", "TimeDelayJobService onStartJob,jobId=" + params.getJobId());
        updateThread = new PluginPriorityCheckTask(this, params, true);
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
