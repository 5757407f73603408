package com.huawei.hiai.plugin.silentupdate.jobservice.newhigh;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.UpdateTask;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.silentupdate.jobservice.HighPriorityUpdateJob;
import com.huawei.hiai.plugin.silentupdate.jobservice.PluginUpdateJudger;
import com.huawei.hiai.plugin.silentupdate.jobservice.PriorityTask;
import com.huawei.hiai.plugin.silentupdate.jobservice.SilentUpdateState;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Runs a high-priority update for the charge job 118 or the idle job 117. The judger decides
 * whether an update is needed, and jobWaiter performs it using the shared lock and condition.
 */
public class HighPriorityUpdateTask extends Thread implements PluginUpdateJudger.UpdateCallback, UpdateTask, SilentConfigAnalyzer.SilentCallback, PriorityTask {
    private PluginUpdateJudger delayTask;
    private final Lock lock = new ReentrantLock();
    private Condition condition = this.lock.newCondition();
    private boolean isChargeJob;
    private JobParameters jobParams;
    private JobService jobService;
    private HighPriorityUpdateJob jobWaiter;
    private long startTime = 0;

    public HighPriorityUpdateTask(JobService service, JobParameters param, boolean isChargeJob) {
        super(UUID.randomUUID().toString());
        this.jobService = service;
        this.jobParams = param;
        this.isChargeJob = isChargeJob;
        // The judger receives !isChargeJob, so an idle task is passed as the delayed one.
        this.delayTask = new PluginUpdateJudger(this, service, param, !isChargeJob);
        this.jobWaiter = new HighPriorityUpdateJob(this, this.lock, this.condition);
    }

    /**
     * Uses the charge delay counter. Below the "high" limit it reschedules with a delay; at the
     * limit it resets to 0 and does not reschedule. For example, with limit 3 the counts 0, 1 and
     * 2 reschedule and count 3 resets. The current job always finishes without a reschedule.
     */
    private void delayRetry() {
        HiAILog.e("HighPriorityUpdateJobTask", "condition delay due to condtions");
        int count = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), "HIGH_CHARGE_DELAY_RETRY_COUNT", 0);
        if (count < SilentConfigAnalyzer.getInstance().getRetryLimit("high")) {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "HIGH_CHARGE_DELAY_RETRY_COUNT", count + 1);
            // isResetRetry true also clears the ordinary retry counter for this job.
            schedulePriorityService(SilentConfigAnalyzer.getInstance().getScheduleDelay(true, "high"), true);
        } else {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "HIGH_CHARGE_DELAY_RETRY_COUNT", 0);
        }
        this.jobService.jobFinished(this.jobParams, false);
    }

    private int getJobId() {
        if (this.isChargeJob) {
            return 118;
        }
        return 117;
    }

    /**
     * Idle jobs always continue. Charge jobs defer to checkSilentCondition, which receives this
     * task as its SilentCallback.
     */
    private boolean canSchedule() {
        if (!this.isChargeJob) {
            return true;
        }
        return SilentConfigAnalyzer.getInstance().checkSilentCondition(this, "high");
    }

    private void schedulePriorityService(long delayTime, boolean isResetRetry) {
        HiAILog.i("HighPriorityUpdateJobTask", "schedulePriorityService for delaytime " + delayTime + "ms, isChargeJob=" + this.isChargeJob + ",jobId=" + getJobId());
        Object systemObj = AppContextHolder.getAppContext().getSystemService("jobscheduler");
        if (systemObj != null && (systemObj instanceof JobScheduler)) {
            JobScheduler jobScheduler = (JobScheduler) systemObj;
            int jobIdInScheduler = getJobId();
            // A pending job is kept when delayTime is 0. With a positive delay it is cancelled and
            // replaced so the new latency applies.
            if (jobScheduler.getAllPendingJobs().stream().map(JobInfo::getId).collect(Collectors.toList()).contains(jobIdInScheduler)) {
                if (delayTime == 0) {
                    HiAILog.e("HighPriorityUpdateJobTask", "no need to schedule job " + jobIdInScheduler + " again");
                    return;
                }
                HiAILog.e("HighPriorityUpdateJobTask", "need to cancel job " + jobIdInScheduler + " for delay " + delayTime + "ms");
                jobScheduler.cancel(jobIdInScheduler);
            }
            // retryFailedTask passes false here so the counter it is advancing is not wiped.
            if (isResetRetry) {
                PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), this.isChargeJob ? "HIGH_CHARGE_RETRY_COUNT" : "HIGH_IDLE_RETRY_COUNT", 0);
            }
            HiAILog.i("HighPriorityUpdateJobTask", "schedule job " + jobIdInScheduler + " success, isChargeJob=" + this.isChargeJob + ",delayTime=" + delayTime + "ms");
            JobInfo.Builder priorityBuilder = new JobInfo.Builder(jobIdInScheduler, new ComponentName(AppContextHolder.getAppContext(), this.isChargeJob ? HighPriorityChargeService.class : HighPriorityIdleService.class));
            configureJobBuilder(priorityBuilder, delayTime);
            jobScheduler.schedule(priorityBuilder.build());
        }
    }

    private void runOrCheckUpdate() {
        // The class-wide lock makes the running-state check exclusive across all instances, both
        // charge and idle. If an update is already in progress, this job is pushed back and
        // finished.
        synchronized (HighPriorityUpdateTask.class) {
            if (SilentUpdateState.getInstance().isTimeDelayNeeded()) {
                HiAILog.i("HighPriorityUpdateJobTask", "high priority plugin update is running, isChargeJob=" + this.isChargeJob);
                schedulePriorityService(SilentConfigAnalyzer.getInstance().getScheduleDelay(false, "high"), true);
                this.jobService.jobFinished(this.jobParams, false);
                return;
            }
        }
        if (!canSchedule()) {
            return;
        }
        // When prepare fails, execution is skipped.
        if (!this.jobWaiter.prepare()) {
            return;
        }
        this.jobWaiter.execute();
    }

    /**
     * Default constraints apply only when the analyzer did not apply its own. The delay is handled
     * afterwards in either case.
     */
    private void configureJobBuilder(JobInfo.Builder priorityBuilder, long delayTime) {
        if (!SilentConfigAnalyzer.getInstance().applyJobConstraints(priorityBuilder, !this.isChargeJob, "high", false)) {
            if (!this.isChargeJob) {
                priorityBuilder.setRequiresDeviceIdle(true);
                priorityBuilder.setRequiresBatteryNotLow(true);
            } else {
                priorityBuilder.setRequiresCharging(true);
            }
            priorityBuilder.setRequiresStorageNotLow(true);
            priorityBuilder.setRequiredNetworkType(SilentConfigAnalyzer.getInstance().resolveNetworkType("high", 2));
        }
        // A delay of 0 sets no minimum latency, so the job may run as soon as its constraints
        // hold.
        if (delayTime > 0) {
            priorityBuilder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(delayTime));
        }
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PriorityTask
    public String getJobFlag() {
        if (this.isChargeJob) {
            return "jobflag_charge";
        }
        return "jobflag_timedelay";
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PriorityTask
    public JobService getJobService() {
        return this.jobService;
    }

    /**
     * A needed delay goes through delayRetry, which finishes the job itself. Otherwise the job
     * finishes here without a reschedule.
     */
    @Override // com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer.SilentCallback
    public void onResult(boolean isNeedDelay) {
        if (isNeedDelay) {
            delayRetry();
            return;
        }
        this.jobService.jobFinished(this.jobParams, false);
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PluginUpdateJudger.UpdateCallback
    public void onNeedUpdate(boolean isNeedUpdate, HashMap<String, String> localVersionInfoMap, HashMap<String, String> cloudVersionInfoMap) {
        // When an update is needed it runs; otherwise a statistics report is made.
        if (isNeedUpdate) {
            runOrCheckUpdate();
            return;
        }
        long lastReportTime = PreferencesUtil.getPrefLong(AppContextHolder.getAppContext(), "HIGH_SP_CHARGE_REPORT_UPDATE_LAST_TIME", 0);
        // Charge runs report at most once per 6 hours (21600000 ms) under their own key, which is
        // separate from the check task's keys. Idle runs always report.
        if (this.isChargeJob && Math.abs(System.currentTimeMillis() - lastReportTime) < 21600000) {
            HiAILog.e("HighPriorityUpdateJobTask", "charge job HA report cancel because time is not nore than 6 hours");
            return;
        }
        LinkedHashMap<String, String> reportHashMap = new LinkedHashMap<>();
        reportHashMap.put("startTime", String.valueOf(this.startTime));
        reportHashMap.put("endTime", String.valueOf(System.currentTimeMillis()));
        reportHashMap.put("jobFlag", this.isChargeJob ? "jobflag_charge" : "jobflag_timedelay");
        reportHashMap.put("priority", "high");
        reportHashMap.put("localVersions", localVersionInfoMap.toString());
        reportHashMap.put("cloudVersions", cloudVersionInfoMap.toString());
        SilentUpdateUtil2.reportSilentUpdate(reportHashMap);
        if (this.isChargeJob) {
            PreferencesUtil.storePrefLong(AppContextHolder.getAppContext(), "HIGH_SP_CHARGE_REPORT_UPDATE_LAST_TIME", System.currentTimeMillis());
        }
    }

    @Override // com.huawei.hiai.plugin.update.UpdateTask
    public void stopTask() {
        HiAILog.i("HighPriorityUpdateJobTask", "stopTask called");
        this.delayTask.onJudgeFinished(false);
    }

    /**
     * Reschedules while the stored count is below getRetryCount, incrementing the counter after
     * scheduling. At the limit it resets to 0 and schedules nothing. For example, with limit 2 the
     * counts 0 and 1 reschedule and count 2 resets.
     */
    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PriorityTask
    public void retryFailedTask() {
        int jobId = this.jobParams.getJobId();
        String retryKey = this.isChargeJob ? "HIGH_CHARGE_RETRY_COUNT" : "HIGH_IDLE_RETRY_COUNT";
        int count = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), retryKey, 0);
        int retryLimit = SilentConfigAnalyzer.getInstance().getRetryCount();
        boolean isNeedReschedule = false;
        if (count < retryLimit) {
            isNeedReschedule = true;
        }
        HiAILog.i("HighPriorityUpdateJobTask", "high has failed task, restart  isChargeJob=" + this.isChargeJob + ",jobId=" + jobId + ",retryCount=" + count + ",isNeedReschedule=" + isNeedReschedule);
        if (count < retryLimit) {
            HiAILog.e("HighPriorityUpdateJobTask", "schedule highPriorityService due to retry count");
            schedulePriorityService(SilentConfigAnalyzer.getInstance().getScheduleDelay(false, "high"), false);
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), retryKey, count + 1);
            return;
        }
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), retryKey, 0);
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PriorityTask
    public JobParameters getJobParameters() {
        return this.jobParams;
    }

    @Override // com.huawei.hiai.plugin.silentupdate.jobservice.PluginUpdateJudger.UpdateCallback
    public void onNoPluginInfo() {
        HiAILog.i("HighPriorityUpdateJobTask", "high onJobFinished");
    }

    /**
     * The engine must be ready before judging. startTime marks the start of the judge step for the
     * report.
     */
    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineReady()) {
            HiAILog.e("HighPriorityUpdateJobTask", "onStartJob, no plugin register, smart learning switch is closed, return");
            this.jobService.jobFinished(this.jobParams, false);
            return;
        }
        HiAILog.i("HighPriorityUpdateJobTask", "HighPriorityUpdateJobTask start run, isChargeJob=" + this.isChargeJob);
        this.startTime = System.currentTimeMillis();
        this.delayTask.judgeNeedUpdate();
    }
}
