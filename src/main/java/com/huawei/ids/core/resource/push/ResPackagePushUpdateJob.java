/*
 * Runs the background push-resource update when the scheduler starts this job. For a matching job
 * id it takes the app context and stops early if the context is null, if SilentUpdateUtil's
 * condition fails, or if the auto-update switch is off. Otherwise it hands a
 * ResPackagePushUpdateThread to a new single-thread executor. The job then reports itself finished
 * through the JobFinishMethod it was built with, without waiting for that thread.
 */
package com.huawei.ids.core.resource.push;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.utils.SilentUpdateUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 云端推送的job
 *
 */
public class ResPackagePushUpdateJob implements Job {
    private static final String TAG = "ResPackagePushUpdateJobService";

    /**
     * Callback used to tell the scheduler this job is done; the no-argument job service
     * constructor passes the service itself here.
     */
    private JobFinishMethod method;

    public ResPackagePushUpdateJob(JobFinishMethod method) {
        this.method = method;
    }

    /**
     * 执行job
     *
     * @param context 应用程序上下文
     */
    public static void executePushResourceJob(ContextHolder context) {
        Logger.info(TAG, "executePushResourceJob");
        if (context == null) {
            Logger.info(TAG, "context is null");
            return;
        }
        if (!SilentUpdateUtil.isConditionSatisfied()) {
            Logger.warn(TAG, "user has not authenticated since boot, return");
            return;
        }
        // The switch is read on every run, so turning auto-update off stops later runs without
        // unscheduling the job.
        ISwitchUtil switchUtil = Container.getCurrent().getComponent(ISwitchUtil.class);
        if (!switchUtil.isAutoUpdateSwitchOn()) {
            Logger.warn(TAG, "autoUpdateSwitch is off");
            return;
        }
        // Each call builds its own executor, so two close calls can run two update passes at the
        // same time.
        ScheduledExecutorService generalUpgradeExcutor = Executors.newSingleThreadScheduledExecutor();
        ResPackagePushUpdateThread packagePushUpdateThread = new ResPackagePushUpdateThread();
        generalUpgradeExcutor.execute(packagePushUpdateThread);
        // Shutdown does not cancel the task already submitted; it only refuses new tasks, so the
        // worker thread ends once the update pass returns.
        generalUpgradeExcutor.shutdown();
    }

    public JobFinishMethod getMethod() {
        return this.method;
    }

    @Override
    public boolean onStartJob(JobParams params) {
        Logger.info(TAG, "onStartJob");
        // Only the id registered by ResPackagePushUpdateRegister triggers work; any other id is
        // ignored, yet the method still returns true.
        if (params.getJobId() == ResPackagePushUpdateRegister.UPDATE_PUSH_RESOURCE_JOB_ID) {
            ContextHolder context = ContextHolder.getAppContext();
            executePushResourceJob(context);
            // Called straight after the hand-off, so the job counts as finished while the download
            // may still be running.
            method.jobFinished(params, false);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParams params) {
        Logger.info(TAG, "onStopJob");
        return false;
    }
}
