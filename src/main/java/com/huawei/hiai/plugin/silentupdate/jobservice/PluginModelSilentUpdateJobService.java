/*
 * Starts a PluginModelSilentUpdateTask thread when the system runs this job, and leaves ending the
 * job to that thread.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 类描述：线程升级监听启动类
 *
 */

public class PluginModelSilentUpdateJobService extends JobService {
    private static final String TAG = PluginModelSilentUpdateJobService.class.getSimpleName();

    private PluginModelSilentUpdateTask updateThread;

    @Override
    public boolean onStartJob(JobParameters params) {
        HiAILog.i(TAG, "PluginModelSilentUpdateJobService, onStartJob called");
        updateThread = new PluginModelSilentUpdateTask(this, params);
        updateThread.start();
        // Returning true keeps the job open until the task calls jobFinished. onStopJob returns
        // false, so a stopped job is not rescheduled.
        return true;
    }

    /**
     * 该方法在Job服务停止时由系统调用
     *
     * @param params JobParameters
     * @return boolean false
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        HiAILog.i(TAG, "PluginModelSilentUpdateJobService, onStopJob called");
        return false;
    }
}
