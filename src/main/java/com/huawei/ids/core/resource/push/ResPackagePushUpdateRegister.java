/*
 * Registers the periodic push-resource job with the platform job scheduler when run. It fetches
 * the "jobscheduler" system service and returns if an entry for the same id and service class
 * already exists. Otherwise it builds requirements through container components and schedules them
 * with a network-type requirement and a five-hour period.
 */
package com.huawei.ids.core.resource.push;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.local.common.IComponent;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.local.job.Scheduler;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 注册云端推送Job
 *
 */
public class ResPackagePushUpdateRegister implements Runnable {
    private static final String TAG = "ResPackagePushUpdateHandler";
    /**
     * Must equal the id ResPackagePushUpdateJob.onStartJob checks, or the scheduled job starts but
     * does nothing.
     */
    protected static final int UPDATE_PUSH_RESOURCE_JOB_ID = 4;
    /**
     * 60 * 60 * 5 * 1000 = 18,000,000 ms, i.e. five hours between runs.
     */
    private static final long UPDATE_PUSH_PERIODIC = 60 * 60 * 5 * 1000L;
    /**
     * Used only for the already-scheduled check, so it has to match the service class's fully
     * qualified name exactly.
     */
    private static final String JOB_CLASS_NAME = "com.huawei.ids.core.resource.push.ResPackagePushUpdateJobService";

    private void addPushResourceUpdateJob(ContextHolder context) {
        Logger.info(TAG, "addPushResourceUpdateJob");
        Object obj = context.getSystemService("jobscheduler");
        // If the service is missing or of another type, nothing is scheduled and no error is
        // raised.
        if (!(obj instanceof Scheduler)) {
            Logger.warn(TAG, "schedulerObj is invalid");
            return;
        }
        Scheduler scheduler = (Scheduler) obj;
        // Prevents re-registering on every run, which could otherwise reset the periodic timing.
        if (scheduler.isJobScheduled(UPDATE_PUSH_RESOURCE_JOB_ID, JOB_CLASS_NAME)) {
            return;
        }
        IComponent container = Container.getCurrent().getComponent(IComponent.class);
        JobRequirements.Builder jobRequirementsBuilder = Container.getCurrent()
            .getComponent(JobRequirements.Builder.class);
        // The job entry pairs the fixed id with a component that the container creates for
        // ResPackagePushUpdateJob in this context.
        JobRequirements jobRequirements = jobRequirementsBuilder.createNew(UPDATE_PUSH_RESOURCE_JOB_ID,
            container.createNew(context, ResPackagePushUpdateJob.class))
            .setRequiredNetworkType(1)
            .setPeriodic(UPDATE_PUSH_PERIODIC)
            .build();
        scheduler.schedule(jobRequirements);
    }

    @Override
    public void run() {
        addPushResourceUpdateJob(ContextHolder.getAppContext());
    }
}
