/*
 * Base class for periodic tasks. A subclass starts its work through startTask and passes a
 * runnable to runJobWithRandomDelay. That method runs the runnable on one shared single-thread
 * scheduler, either at once or after a random delay whose bound comes from the current job-execute
 * config. A volatile status holds the id of the running job, or zero when none runs, and
 * setJobStatus sets it at the start and end of a job.
 */
package com.huawei.ids.core.resource.cyclicjobs;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.config.bean.JobExecuteConfig;
import com.huawei.intelligence.utils.log.Logger;

import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 周期性任务
 *
 */
public abstract class AbsCyclicTask {
    protected static final int NO_RUNNING_JOBS = 0;
    private static final String TAG = "AbsCyclicTask";
    /**
     * This executor is static, so every subclass shares one worker thread and their runnables run
     * one after another, never in parallel.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();

    /**
     * 0 表示目前没有在运行的job，其他的数大于0
     */
    private volatile int jobStatus = NO_RUNNING_JOBS;

    public int getJobStatus() {
        return jobStatus;
    }

    /**
     * 随机延时执行任务
     *
     * @param runnable 实际的执行任务
     */
    protected void runJobWithRandomDelay(Runnable runnable) {
        JobExecuteConfig jobExecuteConfig = ConfigManager.getInstance().getCurrentConfig().getJobExecuteConfig();
        if (!jobExecuteConfig.isNeedDelay()) {
            SCHEDULED_EXECUTOR_SERVICE.execute(runnable);
            return;
        }

        // nextDouble is in [0, 1), so the truncated delay runs from 0 up to but below maxDelayTime
        // seconds; for example, a max of 3600 and a draw of 0.25 give 900.
        long delayTime = (long) (jobExecuteConfig.getMaxDelayTime() * new SecureRandom().nextDouble());
        Logger.info(TAG, "delayTime:%d", delayTime);
        SCHEDULED_EXECUTOR_SERVICE.schedule(runnable, delayTime, TimeUnit.SECONDS);
    }

    /**
     * 启动任务
     *
     * @param job    任务
     * @param params 参数
     * @return true 启动成功，false 启动失败
     */
    protected abstract boolean startTask(Job job, JobParams params);

    /**
     * 设置任务运行的状态
     *
     * @param jobId   任务
     * @param isEnded 任务是否运行完成，true 已经运行完成，false 为未完成
     */
    public void setJobStatus(int jobId, boolean isEnded) {
        if (!isEnded) {
            jobStatus = jobId;
            return;
        }

        jobStatus = NO_RUNNING_JOBS;
        Logger.info(TAG, "job %d finished", jobId);
    }
}
