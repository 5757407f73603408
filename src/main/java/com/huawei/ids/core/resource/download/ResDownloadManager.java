/*
 * Schedules and cancels one system job per ResourcePriority through the job scheduler obtained in
 * the constructor, with ResDownloadJob as the job's component and its requirements set by
 * ConfigManager. scheduleDownloadJobs skips ids that are already scheduled, registers a listener
 * that cancels and reschedules a job when its config changes, and then schedules it; cancelJob
 * removes the job for one priority. Without a context or scheduler the field stays null, and both
 * public methods then only log.
 */
package com.huawei.ids.core.resource.download;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.local.common.IComponent;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.local.job.Scheduler;
import com.huawei.ids.core.resource.bean.ResourcePriority;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * ResDownloadManager
 *
 */
public class ResDownloadManager {
    private static final String TAG = "ResDownloadManager";
    /**
     * isJobScheduled compares against this fully qualified service name, so renaming
     * ResDownloadJobService would stop the already-scheduled check from matching.
     */
    private static final String JOB_CLASS_NAME = "com.huawei.ids.core.resource.download.ResDownloadJobService";

    private Scheduler scheduler;

    private ResDownloadManager() {
        ContextHolder context = ContextHolder.getAppContext();
        if (context == null) {
            Logger.error(TAG, "context is null");
            return;
        }

        Object jobScheduler = context.getSystemService("jobscheduler");
        if (!(jobScheduler instanceof Scheduler)) {
            Logger.error(TAG, "get system job scheduler failed");
            return;
        }
        scheduler = (Scheduler) jobScheduler;
    }

    /**
     * get ResDownloadManager
     *
     * @return ResDownloadManager
     */
    public static ResDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void rescheduleOnConfigChange(int jobId, ContextHolder context) {
        Logger.info(TAG, "job %d config changed", jobId);
        // Cancelling first lets the new config replace the old job. This listener is only
        // registered after scheduler is known to be non-null.
        scheduler.cancel(jobId);
        if (!scheduleJob(jobId, context)) {
            Logger.warn(TAG, "schedule job %d failed", jobId);
        }
    }

    private boolean scheduleJob(int jobId, ContextHolder context) {
        JobRequirements.Builder builder = Container.getCurrent()
            .getComponent(JobRequirements.Builder.class)
            .createNew(jobId, Container.getCurrent()
                .getComponent(IComponent.class)
                .createNew(context, ResDownloadJob.class));
        // When the config cannot be applied, nothing is scheduled and the caller logs a failure.
        if (!ConfigManager.getInstance().setJobInfoByConfig(context, jobId, builder)) {
            return false;
        }
        // Only a result of 1 counts as success; any other value is reported as a failure.
        return scheduler.schedule(builder.build()) == 1;
    }

    /**
     * cancel Job
     *
     * @param priority ResourcePriority
     */
    public void cancelJob(ResourcePriority priority) {
        Logger.info(TAG, "cancelJob");
        if (scheduler == null) {
            Logger.error(TAG, "scheduler is null");
            return;
        }
        scheduler.cancel(priority.getJobId());
    }

    /**
     * 调度下载任务
     *
     * @param priority 资源优先级
     */
    public void scheduleDownloadJobs(ResourcePriority priority) {
        Logger.info(TAG, "scheduleDownloadJobs with priority %s", priority.getPriority());
        if (scheduler == null) {
            Logger.error(TAG, "scheduler is null");
            return;
        }

        final int jobId = priority.getJobId();
        // Returning here keeps an existing job, and its current config, untouched.
        if (scheduler.isJobScheduled(jobId, JOB_CLASS_NAME)) {
            return;
        }
        ContextHolder context = ContextHolder.getAppContext();
        // The listener captures the context read here and reschedules whichever job id the config
        // change reports.
        ConfigManager.getInstance()
            .registerDownloadConfigListener(changedJobId -> rescheduleOnConfigChange(changedJobId, context));
        if (!scheduleJob(jobId, context)) {
            Logger.warn(TAG, "schedule job %d failed", jobId);
        }
    }

    private static class SingletonHolder {
        private static final ResDownloadManager INSTANCE = new ResDownloadManager();

        private SingletonHolder() {
        }
    }
}
