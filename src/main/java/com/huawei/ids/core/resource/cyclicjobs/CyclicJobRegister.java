/*
 * Runnable that makes sure cyclic jobs 3, 6 and 7 are registered with the system job scheduler and
 * stay in step with configuration. run gets the scheduler, then schedules each id that is not yet
 * scheduled under the service class name. It then registers a listener that cancels and
 * reschedules a job whenever its config changes, and finally reports job-service info. Scheduling
 * builds requirements from a container-provided builder, lets ConfigManager fill them, and stores
 * the current time on success.
 */
package com.huawei.ids.core.resource.cyclicjobs;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.local.common.IComponent;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.local.job.Scheduler;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.report.JobServiceReportUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 周期性任务注册类
 *
 */
public class CyclicJobRegister implements Runnable {
    /**
     * 定时任务服务的类名
     */
    private static final String JOB_CLASS_NAME = "com.huawei.ids.core.resource.cyclicjobs.CyclicJobService";

    /**
     * 最后一次注册定时任务时间的key
     */
    private static final String LAST_PUBLIC_RESOURCE_SCHEDULE_TIME = "last_schedule_public_resource_silent_update_job_time";

    private static final String TAG = "CyclicJobRegister";

    /**
     * These ids must match the cases in CyclicJob.onStartJob; an id added here without a matching
     * case would be scheduled, but its start would return false.
     */
    private static final List<Integer> JOB_ID_LIST = new ArrayList<Integer>() {{
        add(3);
        add(6);
        add(7);
    }};

    /**
     * 定时任务保障，任务尚未注册时进行注册
     *
     * @param scheduler job调度器
     * @param jobId     job id
     */
    private void ensureJobScheduled(Scheduler scheduler, Integer jobId) {
        // An id that is already scheduled is left untouched and keeps its existing requirements;
        // later config changes go through onJobConfigChanged instead.
        if (scheduler.isJobScheduled(jobId, JOB_CLASS_NAME)) {
            return;
        }

        ContextHolder context = ContextHolder.getAppContext();
        if (!scheduleJob(jobId, context, scheduler)) {
            Logger.warn(TAG, "schedule job %d failed", jobId);
        }
    }

    private Optional<JobRequirements> buildJobInfo(ContextHolder contextHolder, int jobId) {
        JobRequirements.Builder builder =
                Container.getCurrent()
                        .getComponent(JobRequirements.Builder.class)
                        .createNew(jobId, Container.getCurrent()
                                .getComponent(IComponent.class).createNew(contextHolder, CyclicJob.class));

        // ConfigManager fills the builder for this id from config; false stops scheduling, and
        // scheduleJob then logs and returns false.
        if (!ConfigManager.getInstance().setJobInfoByConfig(contextHolder, jobId, builder)) {
            return Optional.empty();
        }

        return Optional.of(builder.build());
    }

    /**
     * job的配置信息发生变化
     *
     * @param scheduler job调度器
     * @param jobId     job id
     */
    private void onJobConfigChanged(Scheduler scheduler, int jobId) {
        Logger.info(TAG,"job %d config changed", jobId);
        // The cancel comes first, so if building or scheduling then fails, the job stays
        // unscheduled until run checks it again.
        scheduler.cancel(jobId);

        ContextHolder context = ContextHolder.getAppContext();
        if (!scheduleJob(jobId, context, scheduler)) {
            Logger.warn(TAG, "schedule job %d failed", jobId);
        }
    }

    private boolean scheduleJob(int jobId, ContextHolder contextHolder, Scheduler scheduler) {
        Optional<JobRequirements> jobInfoOptional = buildJobInfo(contextHolder, jobId);
        if (!jobInfoOptional.isPresent()) {
            Logger.error(TAG, "build job info failed");
            return false;
        }

        int status = scheduler.schedule(jobInfoOptional.get());
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "Finish the scheduler of job service, jobId:%d, result:%d", jobId, status));
        // A status of zero counts as failure and any other value as success; the timestamp is
        // written only on success, and all three ids share one key, so it holds the last
        // successful scheduling of any of them.
        if (status == 0) {
            return false;
        }

        // 记录作业的注册时间
        Container.getCurrent()
                .getComponent(ISpUtil.class)
                .storePref(contextHolder,
                        LAST_PUBLIC_RESOURCE_SCHEDULE_TIME,
                        System.currentTimeMillis());
        return true;
    }

    @Override
    public void run() {
        // 获取定时任务服务
        Object object = ContextHolder.getAppContext().getSystemService("jobscheduler");
        // If the service is missing or of another type, nothing is scheduled and no config
        // listener is registered.
        if (!(object instanceof Scheduler)) {
            Logger.error(TAG, "get system job scheduler failed");
            return;
        }

        Scheduler scheduler = (Scheduler) object;

        // 定时任务保障
        JOB_ID_LIST.forEach(jobId -> ensureJobScheduled(scheduler, jobId));

        // 配置发生变化的时候，需要修改定时任务的配置
        ConfigManager.getInstance().registerCyclicConfigListener(jobId -> onJobConfigChanged(scheduler, jobId));

        // 上报任务服务信息
        JobServiceReportUtil.jobServiceInfoReport(ContextHolder.getAppContext());
    }
}
