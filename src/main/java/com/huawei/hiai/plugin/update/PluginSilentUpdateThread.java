/*
 * Thread that LowPriorityUpdateService can start for a job. run only logs that the feature is
 * unsupported and then immediately reports the job finished to the owning service; stopTask only
 * logs.
 */
package com.huawei.hiai.plugin.update;

import android.app.job.JobParameters;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.silentupdate.jobservice.newlow.LowPriorityUpdateService;

/**
 * 模型下载更新线程
 *
 */
public class PluginSilentUpdateThread extends Thread {
    private LowPriorityUpdateService service;

    private JobParameters jobParams;

    /**
     * 构造函数
     * @param service 服务
     * @param jobParams JobParameters
     */
    public PluginSilentUpdateThread(LowPriorityUpdateService service, JobParameters jobParams) {
        super.setName("PluginSilentUpdateThread");
        this.service = service;
        this.jobParams = jobParams;
    }

    /**
     * 通知任务完成
     */
    private void notifyJobFinished() {
        HiAILog.i("PluginSilentUpdateThread", "jobFinish, do job finish");
        // Passing false tells JobScheduler not to reschedule this job under its backoff policy.
        service.jobFinished(jobParams, false);
    }

    /**
     * Does not interrupt the thread or finish the job.
     */
    public void stopTask() {
        HiAILog.i("PluginSilentUpdateThread", "stopTask, oversea not support");
    }

    @Override
    public void run() {
        HiAILog.i("PluginSilentUpdateThread", "run, oversea not support");
        notifyJobFinished();
    }
}
