/*
 * Drives one medium-priority silent update run, either the charge variant or the idle variant, as
 * chosen by isTimeDelay. run checks that the engine is ready, then PluginUpdateJudger decides
 * whether plugins need updating and calls back onNeedUpdate. A needed update goes through
 * enterUpdate to MediumPriorityUpdateJob, which shares this object's lock and condition. When no
 * update is needed the versions are reported, and charge runs are throttled. onResult,
 * delayForConditions and retryFailedTask reschedule the matching service through scheduleService,
 * using retry counters kept in preferences.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.newmedium;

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
import com.huawei.hiai.plugin.silentupdate.jobservice.MediumPriorityUpdateJob;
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

public class MediumPriorityUpdateTask extends Thread implements PluginUpdateJudger.UpdateCallback, UpdateTask,
    SilentConfigAnalyzer.SilentCallback, PriorityTask {
    private final Lock lock = new ReentrantLock();
    /**
     * The same lock and condition are passed to updateChecker, so both objects coordinate on one
     * monitor.
     */
    private Condition condition = lock.newCondition();

    private JobService jobService;

    private PluginUpdateJudger jobRunner;

    private MediumPriorityUpdateJob updateChecker;

    private JobParameters jobParameters;

    /**
     * Stays 0 until run starts, and is sent as startTime in the no-update report.
     */
    private long startTime = 0;

    private boolean isTimeDelay;

    /**
     * The thread gets a random UUID name. Both jobRunner and updateChecker get this object as
     * their callback.
     */
    public MediumPriorityUpdateTask(JobService jobService, JobParameters jobParameters, boolean isTimeDelay) {
        super(UUID.randomUUID().toString());
        this.jobService = jobService;
        this.jobParameters = jobParameters;
        this.isTimeDelay = isTimeDelay;
        jobRunner = new PluginUpdateJudger(this, jobService, jobParameters, isTimeDelay);
        updateChecker = new MediumPriorityUpdateJob(this, lock, condition);
    }

    private void delayForConditions() {
        HiAILog.e("MediumPriorityUpdateJobTask", "condition delay due to condtions");
        // This charge-delay key does not depend on isTimeDelay, so both variants share it. Below
        // the medium retry limit the count goes up and the job is rescheduled, which also resets
        // the variant's own retry counter. Otherwise the count goes back to 0. In both cases the
        // job is then finished.
        int retryCount = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), "MEDIUM_CHARGE_DELAY_RETRY_COUNT", 0);
        if (retryCount < SilentConfigAnalyzer.getInstance().getRetryLimit("medium")) {
            retryCount++;
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "MEDIUM_CHARGE_DELAY_RETRY_COUNT", retryCount);
            scheduleService(
                    SilentConfigAnalyzer.getInstance().getScheduleDelay(true, "medium"), true);
        } else {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "MEDIUM_CHARGE_DELAY_RETRY_COUNT", 0);
        }
        jobService.jobFinished(jobParameters, false);
    }

    private int getJobId() {
        // Fixed ids keep the two variants apart in JobScheduler, so each one cancels or replaces
        // only its own pending job.
        return isTimeDelay ? 115 : 116;
    }

    private boolean isUpdateAllowed() {
        // The idle variant skips checkSilentCondition, while the charge variant passes itself as
        // the SilentCallback.
        return isTimeDelay || SilentConfigAnalyzer.getInstance().checkSilentCondition(this, "medium");
    }

    /**
     * 调度任务
     *
     * @param delayTime 调度任务延时时间（毫秒）
     */
    private void scheduleService(long delayTime, boolean resetRetryCount) {
        HiAILog.i("MediumPriorityUpdateJobTask",
            "schedulePriorityService for delaytime " + delayTime + "ms, isTimeDelay=" + isTimeDelay +
            ",jobId=" + getJobId());
        Object object = AppContextHolder.getAppContext()
            .getSystemService(AppContextHolder.getAppContext().JOB_SCHEDULER_SERVICE);
        if (object == null || !(object instanceof JobScheduler)) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) object;

        int jobId = getJobId();
        // A pending job with this id is kept when the delay is 0. Otherwise it is cancelled so
        // that the new latency applies.
        if (scheduler.getAllPendingJobs().stream().map(JobInfo::getId).collect(Collectors.toList()).contains(jobId)) {
            if (delayTime == 0) {
                HiAILog.e("MediumPriorityUpdateJobTask", "no need to schedule job " + jobId + " again");
                return;
            }
            HiAILog.e("MediumPriorityUpdateJobTask", "need to cancel job " + jobId + " for delay " + delayTime + "ms");
            scheduler.cancel(jobId);
        }
        if (resetRetryCount) {
            // Clears only this variant's counter, which is the one retryFailedTask reads.
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), isTimeDelay ? "MEDIUM_IDLE_RETRY_COUNT" :
                "MEDIUM_CHARGE_RETRY_COUNT", 0);
        }

        HiAILog.i("MediumPriorityUpdateJobTask", "schedule job " + jobId + " success, isTimeDelay=" + isTimeDelay
            + ",delayTime=" + delayTime + "ms");

        // The idle variant points the job at MediumPriorityIdleService and the charge variant at
        // MediumPriorityChargeService, with ids matching getJobId.
        JobInfo.Builder builder = new JobInfo.Builder(jobId,  new ComponentName(AppContextHolder.getAppContext(),
                isTimeDelay ? MediumPriorityIdleService.class : MediumPriorityChargeService.class));

        applyJobConstraints(builder, delayTime);
        scheduler.schedule(builder.build());
    }

    private void enterUpdate() {
        // Locking on the class makes this check run one instance at a time across all
        // MediumPriorityUpdateTask objects, whichever variant they are.
        synchronized (MediumPriorityUpdateTask.class) {
            if (SilentUpdateState.getInstance().isChargeNeeded()) {
                HiAILog.i("MediumPriorityUpdateJobTask", "medium priority plugin update is running, isTimeDelay=" + isTimeDelay);
                // Pushes the run back by the non-condition delay, resets this variant's retry
                // counter, and ends the current job.
                scheduleService(SilentConfigAnalyzer.getInstance().getScheduleDelay(false, "medium"), true);
                jobService.jobFinished(jobParameters, false);
                return;
            }
        }

        HiAILog.i("MediumPriorityUpdateJobTask", "enterUpdate, start to new a update task isTimeDelay=" + isTimeDelay
            + ",jobId=" + getJobId());

        if (!isUpdateAllowed()) {
            return;
        }

        // runUpdate is called only after startSilentUpdate returns true.
        if (!updateChecker.startSilentUpdate()) {
            return;
        }
        updateChecker.runUpdate();
    }

    private void applyJobConstraints(JobInfo.Builder builder, long delayTime) {
        // When SilentConfigAnalyzer applies no constraints, the idle variant requires device idle
        // and battery not low, and the charge variant requires charging. Both then require storage
        // not low and the resolved network type, falling back to unmetered.
        if (!SilentConfigAnalyzer.getInstance().applyJobConstraints(builder, isTimeDelay, "medium", false)) {
            if (isTimeDelay) {
                builder.setRequiresDeviceIdle(true);
                builder.setRequiresBatteryNotLow(true);
            } else {
                builder.setRequiresCharging(true);
            }
            builder.setRequiresStorageNotLow(true);
            builder.setRequiredNetworkType(SilentConfigAnalyzer.getInstance().resolveNetworkType("medium",
                    JobInfo.NETWORK_TYPE_UNMETERED));
        }

        if (delayTime > 0) {
            builder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(delayTime));
        }
    }

    @Override
    public String getJobFlag() {
        return isTimeDelay ? "jobflag_timedelay" : "jobflag_charge";
    }

    @Override
    public JobService getJobService() {
        return jobService;
    }

    @Override
    public void onResult(boolean isNeedReschedule) {
        if (isNeedReschedule) {
            delayForConditions();
        } else {
            jobService.jobFinished(jobParameters, false);
        }
    }

    @Override
    public void onNeedUpdate(boolean isNeedUpdate, HashMap<String, String> localVersions,
                             HashMap<String, String> onLineVersions) {
        if (isNeedUpdate) {
            enterUpdate();
        } else {
            long preQueryTime = PreferencesUtil.getPrefLong(AppContextHolder.getAppContext(),
                    "MEDIUM_SP_CHARGE_REPORT_UPDATE_LAST_TIME", 0L);
            if (!isTimeDelay) {
                // charge jobs report at most once every 6 hours
                if (Math.abs(System.currentTimeMillis() - preQueryTime) < 21600000L) {
                    HiAILog.e("MediumPriorityUpdateJobTask",
                            "charge job HA report cancel because time is not nore than 6 hours");
                    return;
                }
            }
            LinkedHashMap<String, String> reportMap = new LinkedHashMap<>();
            reportMap.put("startTime", String.valueOf(startTime));
            reportMap.put("endTime", String.valueOf(System.currentTimeMillis()));
            reportMap.put("jobFlag", isTimeDelay ? "jobflag_timedelay" : "jobflag_charge");
            reportMap.put("priority", "medium");
            reportMap.put("localVersions", localVersions.toString());
            reportMap.put("cloudVersions", onLineVersions.toString());

            SilentUpdateUtil2.reportSilentUpdate(reportMap);
            // Only charge runs store the timestamp, so idle runs neither check the throttle nor
            // move it.
            if (!isTimeDelay) {
                PreferencesUtil.storePrefLong(AppContextHolder.getAppContext(),
                        "MEDIUM_SP_CHARGE_REPORT_UPDATE_LAST_TIME",
                        System.currentTimeMillis());
            }
        }
    }

    @Override
    public void stopTask() {
        HiAILog.i("MediumPriorityUpdateJobTask", "medium stopTask");
        jobRunner.onJudgeFinished(false);
    }

    @Override
    public void retryFailedTask() {
        // Used only for logging. Scheduling uses getJobId() instead.
        int jobId = jobParameters.getJobId();

        String retryCntKey = isTimeDelay ? "MEDIUM_IDLE_RETRY_COUNT" :
                "MEDIUM_CHARGE_RETRY_COUNT";

        int preparedRetryCount = PreferencesUtil
                .getPrefInt(AppContextHolder.getAppContext(), retryCntKey, 0);
        // Take a retry count of 3: stored values 0 to 2 go up by one and reschedule the job, and 3
        // is reset to 0. scheduleService gets false so that the new count is not cleared. This
        // method does not call jobFinished.
        boolean isNeedReschedule = preparedRetryCount < SilentConfigAnalyzer.getInstance().getRetryCount();

        HiAILog.i("MediumPriorityUpdateJobTask",
            "medium has failed task, restart  isTimeDelay=" + isTimeDelay
                + ",jobId=" + jobId + ",retryCount=" + preparedRetryCount + ",isNeedReschedule=" +
                isNeedReschedule);
        if (isNeedReschedule) {
            preparedRetryCount++;
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), retryCntKey, preparedRetryCount);

            HiAILog.e("MediumPriorityUpdateJobTask", "schedule mediumPriorityService due to retry count");
            scheduleService(
                SilentConfigAnalyzer.getInstance().getScheduleDelay(false, "medium"), false);
        } else {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), retryCntKey, 0);
        }
    }

    @Override
    public JobParameters getJobParameters(){
        return jobParameters;
    }

    @Override
    public void onNoPluginInfo() {
        HiAILog.i("MediumPriorityUpdateJobTask", "medium onJobFinished");
    }

    @Override
    public void run() {
        // When the engine is not ready, the job ends at once with no reschedule.
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineReady()) {
            HiAILog.e("MediumPriorityUpdateJobTask", "Medium onStartJob, no plugin register, smart learning switch is closed, return");
            jobService.jobFinished(jobParameters, false);
            return;
        }
        HiAILog.i("MediumPriorityUpdateJobTask", "MediumPriorityUpdateJobTask start run, is timeDelay=" + isTimeDelay);
        // Recorded before judging starts, so the report's time span covers the whole judge step.
        startTime = System.currentTimeMillis();
        jobRunner.judgeNeedUpdate();
    }
}
