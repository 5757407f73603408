/*
 * Decides, on a worker thread, whether plugins need updating for a medium or high priority check
 * job. It then either schedules a dedicated priority update job or reports version info. Thread
 * run checks that the engine is ready, stamps startTime and asks PluginUpdateJudger to judge,
 * which calls back into onNeedUpdate or onNoPluginInfo. The priority level comes from the current
 * job id, and isTimeDelay selects an idle job over a charge job. Together they pick one of four
 * job ids, retry counters and service classes shared with the priority update services.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.UpdateTask;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.silentupdate.jobservice.newhigh.HighPriorityChargeService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newhigh.HighPriorityIdleService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newmedium.MediumPriorityChargeService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newmedium.MediumPriorityIdleService;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Acts both as the judger's callback and as a stoppable UpdateTask that the owning job service can
 * cancel.
 */
public class PluginPriorityCheckTask extends Thread implements PluginUpdateJudger.UpdateCallback, UpdateTask {
    /**
     * Set when run starts judging and sent as the report's startTime; it stays 0 if the judge
     * never ran.
     */
    private long startTime = 0;
    private boolean isTimeDelay;
    private JobParameters jobParams;
    private JobService jobService;
    /**
     * The judger is created with this object as its callback, so its results arrive in
     * onNeedUpdate or onNoPluginInfo.
     */
    private PluginUpdateJudger task;

    public PluginPriorityCheckTask(JobService service, JobParameters param, boolean isDelay) {
        super(UUID.randomUUID().toString());
        this.jobService = service;
        this.jobParams = param;
        this.isTimeDelay = isDelay;
        this.task = new PluginUpdateJudger(this, service, param, isDelay);
    }

    /**
     * Maps the priority and the delay flag to the job id to schedule: medium idle 115, medium
     * charge 116, high idle 117, high charge 118. Any level other than "medium" gets a high id.
     * The high ids are the same ones HighPriorityUpdateTask schedules, so each class sees the
     * other's pending job.
     */
    private int getSchedulerJobId() {
        if (!"medium".equals(SilentUpdateUtil2.getPriorityLevel(this.jobParams.getJobId()))) {
            return this.isTimeDelay ? 117 : 118;
        }
        if (this.isTimeDelay) {
            return 115;
        }
        return 116;
    }

    private void schedulePriorityService() {
        int jobId = this.jobParams.getJobId();
        String currentPri = SilentUpdateUtil2.getPriorityLevel(jobId);
        boolean isMedium = "medium".equals(currentPri);
        String tag = "PluginPriorityCheckJobTask";
        HiAILog.i(tag, "begin to schedule schedulePriorityService isTimeDelay=" + this.isTimeDelay + "jobId=" + jobId + "," + currentPri);
        Object systemObj = AppContextHolder.getAppContext().getSystemService("jobscheduler");
        if (systemObj != null && (systemObj instanceof JobScheduler)) {
            JobScheduler jobScheduler = (JobScheduler) systemObj;
            int jobIdInScheduler = getSchedulerJobId();
            // If a job with the target id is already pending, it is left alone, along with its
            // retry counters and constraints.
            if (jobScheduler.getAllPendingJobs().stream().map(JobInfo::getId).collect(Collectors.toList()).contains(jobIdInScheduler)) {
                HiAILog.e(tag, "no need to schedule job " + jobIdInScheduler + " again");
                return;
            }
            // Resets the retry counter of the target job, so a fresh schedule starts with the full
            // retry budget.
            String retryKey = isMedium ? this.isTimeDelay ? "MEDIUM_IDLE_RETRY_COUNT" : "MEDIUM_CHARGE_RETRY_COUNT" : this.isTimeDelay ? "HIGH_IDLE_RETRY_COUNT" : "HIGH_CHARGE_RETRY_COUNT";
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), retryKey, 0);
            // Charge jobs also reset their condition-delay counter;
            // HighPriorityUpdateTask.delayRetry reads and increments the high one.
            if (!this.isTimeDelay) {
                PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), isMedium ? "MEDIUM_CHARGE_DELAY_RETRY_COUNT" : "HIGH_CHARGE_DELAY_RETRY_COUNT", 0);
            }
            HiAILog.i(tag, "schedule job " + jobIdInScheduler + " success");
            JobInfo.Builder priorityBuilder = new JobInfo.Builder(jobIdInScheduler, new ComponentName(AppContextHolder.getAppContext(), isMedium ? this.isTimeDelay ? MediumPriorityIdleService.class : MediumPriorityChargeService.class : this.isTimeDelay ? HighPriorityIdleService.class : HighPriorityChargeService.class));
            // SilentConfigAnalyzer may apply configured constraints; only when it returns false
            // are the defaults below used.
            if (!SilentConfigAnalyzer.getInstance().applyJobConstraints(priorityBuilder, this.isTimeDelay, currentPri, true)) {
                if (this.isTimeDelay) {
                    priorityBuilder.setRequiresDeviceIdle(true);
                    priorityBuilder.setRequiresBatteryNotLow(true);
                } else {
                    // The default charge job waits a randomized minimum latency derived from
                    // 300000 ms before it may run.
                    priorityBuilder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(300000L));
                    priorityBuilder.setRequiresCharging(true);
                }
                priorityBuilder.setRequiresStorageNotLow(true);
                // The network type is resolved for the current priority, with 2 passed as the
                // fallback value.
                priorityBuilder.setRequiredNetworkType(SilentConfigAnalyzer.getInstance().resolveNetworkType(currentPri, 2));
            }
            jobScheduler.schedule(priorityBuilder.build());
        }
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PluginUpdateJudger.UpdateCallback
    public void onNeedUpdate(boolean isNeedUpdate, HashMap<String, String> localVersionInfoMap, HashMap<String, String> cloudVersionInfoMap) {
        if (isNeedUpdate) {
            schedulePriorityService();
            this.jobService.jobFinished(this.jobParams, false);
            return;
        }
        boolean isMedium = "medium".equals(SilentUpdateUtil2.getPriorityLevel(this.jobParams.getJobId()));
        Context appContext = AppContextHolder.getAppContext();
        String storeKey = "MEDIUM_SP_CHARGE_REPORT_CHECK_LAST_TIME";
        String reportTimeKey = isMedium ? "MEDIUM_SP_CHARGE_REPORT_CHECK_LAST_TIME" : "HIGH_SP_CHARGE_REPORT_CHECK_LAST_TIME";
        long lastReportTime = PreferencesUtil.getPrefLong(appContext, reportTimeKey, 0);
        // Charge checks report at most once every 21600000 ms (6 hours); Math.abs also suppresses
        // the report if the clock moved backwards. For example, a last report 2 hours ago ends the
        // job with no report, while idle checks always report.
        if (!this.isTimeDelay && Math.abs(System.currentTimeMillis() - lastReportTime) < 21600000) {
            HiAILog.e("PluginPriorityCheckJobTask", "charge job HA report cancel because time is not nore than 6 hours,isMediumPriority=" + isMedium);
            this.jobService.jobFinished(this.jobParams, false);
            return;
        }
        // A LinkedHashMap keeps the report fields in insertion order.
        LinkedHashMap<String, String> reportHashMap = new LinkedHashMap<>();
        reportHashMap.put("startTime", String.valueOf(this.startTime));
        reportHashMap.put("endTime", String.valueOf(System.currentTimeMillis()));
        reportHashMap.put("jobFlag", this.isTimeDelay ? "jobflag_timedelay" : "jobflag_charge");
        reportHashMap.put("priority", isMedium ? "medium" : "high");
        reportHashMap.put("localVersions", localVersionInfoMap.toString());
        reportHashMap.put("cloudVersions", cloudVersionInfoMap.toString());
        SilentUpdateUtil2.reportSilentUpdate(reportHashMap);
        // Only charge checks store a report time, so idle reports never set the throttle. storeKey
        // ends up the same key as reportTimeKey.
        if (!this.isTimeDelay) {
            Context storeContext = AppContextHolder.getAppContext();
            if (!isMedium) {
                storeKey = "HIGH_SP_CHARGE_REPORT_CHECK_LAST_TIME";
            }
            PreferencesUtil.storePrefLong(storeContext, storeKey, System.currentTimeMillis());
        }
        this.jobService.jobFinished(this.jobParams, false);
    }

    @Override // com.huawei.hiai.plugin.update.UpdateTask
    public void stopTask() {
        HiAILog.i("PluginPriorityCheckJobTask", "priority check stopTask");
        this.task.onJudgeFinished(false);
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PluginUpdateJudger.UpdateCallback
    public void onNoPluginInfo() {
        HiAILog.i("PluginPriorityCheckJobTask", "priority check onJobFinished");
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineReady()) {
            HiAILog.e("PluginPriorityCheckJobTask", "PluginPriorityCheck onStartJob, no plugin register, smart learning switch is closed");
            this.jobService.jobFinished(this.jobParams, false);
            return;
        }
        HiAILog.i("PluginPriorityCheckJobTask", "MediumPriorityCheckJobTask start run, is timeDelay=" + this.isTimeDelay + (this.jobParams != null ? "jobId=" + this.jobParams.getJobId() : ""));
        this.startTime = System.currentTimeMillis();
        this.task.judgeNeedUpdate();
    }
}
