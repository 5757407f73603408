/*
 * Runs the low-priority plugin silent update as a JobScheduler job and schedules its next run.
 * onStartJob checks SilentUpdateManager.isUpdateAllowed(), stores the JobParameters and hands the
 * work to a PluginSilentUpdateThread, which onStopJob later asks to stop. delayForConditions and
 * delayScheduleService read the stored jobParameters, so they depend on onStartJob having run
 * first. They reuse its job id to reschedule this same service.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.newlow;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.PluginSilentUpdateThread;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.stream.Collectors;

public class LowPriorityUpdateService extends JobService {
    private static final String LOG_TAG = LowPriorityUpdateService.class.getSimpleName();

    private PluginSilentUpdateThread updateTask;

    private JobParameters jobParameters;

    /**
     * Counts condition delays in a preference, so the count survives process restarts. Take a
     * retry limit of 2: stored counts 0 and 1 become 1 and 2, and each one reschedules the job. A
     * stored count of 2 is set back to 0 and no new job is scheduled.
     */
    public void delayForConditions() {
        HiAILog.e(LOG_TAG, "condition delay due to condtions");
        int retryCount = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), "LOW_CHARGE_DELAY_RETRY_COUNT", 0);
        if(retryCount < SilentConfigAnalyzer.getInstance().getRetryLimit("low")) {
            retryCount++;
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "LOW_CHARGE_DELAY_RETRY_COUNT", retryCount);
            delayScheduleService(SilentConfigAnalyzer.getInstance().getScheduleDelay(true, "low"), true);
        } else {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "LOW_CHARGE_DELAY_RETRY_COUNT", 0);
        }
        // Runs on both branches, so the current job ends without asking the system to reschedule
        // it. Any later run comes only from delayScheduleService.
        jobFinished(jobParameters, false);
    }

    /**
     * 调度任务
     *
     * @param delayTime 调度任务延时时间（毫秒）
     */
    public void delayScheduleService(long delayTime, boolean resetRetryCount) {
        HiAILog.i(LOG_TAG, "delayScheduleService for delaytime " + delayTime + "ms");
        Object object = AppContextHolder.getAppContext()
            .getSystemService(AppContextHolder.getAppContext().JOB_SCHEDULER_SERVICE);
        if (object == null || !(object instanceof JobScheduler)) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) object;

        int jobId = jobParameters.getJobId();
        // A pending job with the same id is kept when no delay is asked for. Otherwise it is
        // cancelled and replaced so that the new latency takes effect. The retry counter is reset
        // only past this point, never on the early returns.
        if (scheduler.getAllPendingJobs().stream().map(JobInfo::getId).collect(Collectors.toList()).contains(jobId)) {
            if (delayTime == 0) {
                HiAILog.e(LOG_TAG, "no need to schedule job " + jobId + " again");
                return;
            }
            HiAILog.e(LOG_TAG, "need to cancel job " + jobId + " for delay " + delayTime + "ms");
            scheduler.cancel(jobId);
        }
        if (resetRetryCount) {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "LOW_PRIORITY_RETRY_COUNT", 0);
        }

        HiAILog.i(LOG_TAG, "schedule job " + jobId + " success,delayTime=" + delayTime + "ms");
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(AppContextHolder.getAppContext(),
            LowPriorityUpdateService.class));

        // Constraints from SilentConfigAnalyzer take precedence. The fixed charging, storage and
        // network rules apply only when it returns false.
        if (!SilentConfigAnalyzer.getInstance().applyJobConstraints(builder, false, "low", false)) {
            builder.setRequiresCharging(true);
            builder.setRequiresStorageNotLow(true);
            builder.setRequiredNetworkType(SilentConfigAnalyzer.getInstance().resolveNetworkType("low",
                            JobInfo.NETWORK_TYPE_UNMETERED));
        }

        // A delay of zero or less sets no minimum latency, so the job may run as soon as its
        // constraints hold.
        if (delayTime > 0) {
            builder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(delayTime));
        }
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        HiAILog.d(LOG_TAG, "LowPriorityUpdateService start job.");

        boolean isConditionFitSilentUpdate = SilentUpdateManager.isUpdateAllowed();
        if (!isConditionFitSilentUpdate) {
           HiAILog.d(LOG_TAG, "LowPriorityUpdateService, Update conditions are not satisfied.");
           return false;
        }

        this.jobParameters = jobParameters;
        HiAILog.d(LOG_TAG, "LowPriorityUpdateService starts. Job id is " + jobParameters.getJobId());

        updateTask = new PluginSilentUpdateThread(this, jobParameters);
        updateTask.start();

        // Returning true keeps the job active while updateTask works, until jobFinished is called.
        // Returning false from onStopJob asks the system not to reschedule a stopped job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        HiAILog.d(LOG_TAG, "LowPriorityUpdateService: onStopJob called.");
        if (updateTask != null) {
            updateTask.stopTask();
        }
        return false;
    }
}
