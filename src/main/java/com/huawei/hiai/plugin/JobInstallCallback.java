/*
 * Handles the result of a plugin install started from a scheduled job, using the job id to pick
 * one of two job groups (115/116 and 117/118). On failure it logs the error code, may raise a
 * group flag, and, when silent update is off or the update is marked finished, records the failure
 * in the report extras, clears that group's flag in SilentUpdateState and wakes waiters. On
 * success it records the elapsed time when silent update is off, refreshes the installed splits,
 * clears the group's flag, cancels that group's pending jobs and wakes waiters. Waking means
 * calling signalAll on the shared condition while holding the shared lock. The owner can read or
 * reset the group flags and the finished state through the accessors.
 */
package com.huawei.hiai.plugin;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.silentupdate.jobservice.SilentUpdateState;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

public class JobInstallCallback implements PluginCallback {

    private static final String TAG = "w";

    /**
     * Shared with the waiting thread; signalAll on the condition needs this lock to be held, so
     * both callbacks take it around the signal.
     */
    private final Lock lock;

    /**
     * Only the job id is read, and it decides which flags are set and which pending jobs are
     * cancelled.
     */
    private JobParameters jobParameters;

    /**
     * Signalled once per reporting failure or successful callback, so a waiting thread can resume.
     */
    private Condition condition;

    // Set to true when a job with jobId=115 or jobId=116 fails
    private boolean pluginJobFlag = false;

    // Set to true when a job with jobId=117 or jobId=118 fails
    private boolean secondJobFlag = false;

    // Whether the update has finished; with silent update enabled, failures are only reported then
    private boolean finished = true;

    /**
     * Constructor
     * This class implements the plugin upgrade callback method
     *
     * @param lock the global lock
     * @param condition the global condition
     * @param jobService the jobService instance
     * @param jobParameters the job parameters
     */
    public JobInstallCallback(Lock lock, Condition condition, JobService jobService, JobParameters jobParameters) {
        this.lock = lock;
        this.jobParameters = jobParameters;
        this.condition = condition;
    }

    /**
     * Cancel the pending jobs 117, 118, 21 and 22
     *
     * @param jobScheduler the job scheduler instance
     */
    private void cancelLegacyJobSetOne(JobScheduler jobScheduler) {
        // Collects the ids of this app's pending jobs, so cancel is only issued for ids that are
        // actually pending.
        List<Integer> list = jobScheduler.getAllPendingJobs()
                .stream()
                .map(JobInfo::getId)
                .collect(Collectors.toList());
        if (list != null && jobScheduler != null) {
            if (list.contains(117)) {
                HiAILog.i(TAG, "found old job 117, we need to cancel it");
                // For example, with pending ids [117, 21] only 117 and 21 are cancelled; 118 and
                // 22 are absent and skipped.
                jobScheduler.cancel(117);
            }
            if (list.contains(118)) {
                HiAILog.i(TAG, "found old job 118, we need to cancel it");
                jobScheduler.cancel(118);
            }
            if (list.contains(21)) {
                HiAILog.i(TAG, "found old job 21, we need to cancel it");
                jobScheduler.cancel(21);
            }
            if (list.contains(22)) {
                HiAILog.i(TAG, "found old job 22, we need to cancel it");
                jobScheduler.cancel(22);
            }
        }
    }

    /**
     * Cancel the pending jobs 115, 116, 18 and 19
     *
     * @param jobScheduler the job scheduler instance
     */
    private void cancelLegacyJobSetTwo(JobScheduler jobScheduler) {
        // Same approach as the first set; it is only called after a success of job 115 or 116.
        List<Integer> list = jobScheduler.getAllPendingJobs()
                .stream()
                .map(JobInfo::getId)
                .collect(Collectors.toList());
        if (list != null && jobScheduler != null) {
            if (list.contains(115)) {
                HiAILog.i(TAG, "found old job 115, we need to cancel it");
                jobScheduler.cancel(115);
            }
            if (list.contains(116)) {
                HiAILog.i(TAG, "found old job 116, we need to cancel it");
                jobScheduler.cancel(116);
            }
            if (list.contains(18)) {
                HiAILog.i(TAG, "found old job 18, we need to cancel it");
                jobScheduler.cancel(18);
            }
            if (list.contains(19)) {
                HiAILog.i(TAG, "found old job 19, we need to cancel it");
                jobScheduler.cancel(19);
            }
        }
    }

    /**
     * Lets the owner set or reset the flag that markJobFlags raises for a failing job 117 or 118.
     */
    public void setSecondJobFlag(boolean secondJobFlag) {
        this.secondJobFlag = secondJobFlag;
    }

    public boolean getSecondJobFlag() {
        return secondJobFlag;
    }

    /**
     * Lets the owner set or reset the flag that markJobFlags raises for a failing job 115 or 116.
     */
    public void setPluginJobFlag(boolean pluginJobFlag) {
        this.pluginJobFlag = pluginJobFlag;
    }

    public boolean getPluginJobFlag() {
        return pluginJobFlag;
    }

    /**
     * While finished is false and silent update is enabled, onFailure only logs and marks flags;
     * it neither reports nor signals waiters.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Mark which job group failed, by the current job id
     */
    private void markJobFlags() {
        jobParameters.getJobId();
        // Only the job id matters here; ids outside 115–118 change neither flag.
        if (jobParameters.getJobId() == 115
                || jobParameters.getJobId() == 116) {
            pluginJobFlag = true;
        }
        if (jobParameters.getJobId() == 117
                || jobParameters.getJobId() == 118) {
            secondJobFlag = true;
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        HiAILog.d(TAG, "onFailure finished " + finished);
        HiAILog.d(TAG, "onFailure, failed to install plugin, errorCode:" + errorCode + ", message:" + errorMessage);
        logErrorCode(errorCode);
        // Only negative codes other than -4 and -1 mark a flag. For example, -6 on job 116 sets
        // pluginJobFlag, while -4 on job 116 or a code of 0 or above leaves both flags unchanged.
        if (errorCode < 0) {
            if (errorCode == -4) {
                HiAILog.d(TAG, "this plugin no new version");
            } else if (errorCode == -1) {
                HiAILog.d(TAG, "this plugin default error");
            } else {
                markJobFlags();
            }
        }

        // report the plugin which is failed to upgrade
        if (!SilentConfigAnalyzer.getInstance().isSilentEnabled() || finished) {
            HiAILog.d(TAG, "resourceId:" + SilentUpdateManager.getCurrentPluginName());
            // Reads the map, adds the current plugin name mapped to the error code, and writes it
            // back; a later failure of the same plugin overwrites its earlier code.
            Map<String, String> extras = ReportEventReporter.getExtras();
            extras.put(SilentUpdateManager.getCurrentPluginName(), String.valueOf(errorCode));
            ReportEventReporter.setExtras(extras);
            HiAILog.d(TAG, "oucPluginFailList: " + ReportEventReporter.getExtras());
            // failed to upgrade the first category of plugin
            if (jobParameters.getJobId() == 115
                    || jobParameters.getJobId() == 116) {
                // Runs for any reported error code, including -4 and -1, as long as the job id is
                // 115 or 116.
                SilentUpdateState.getInstance().setChargeNeeded(false);
            }
            // failed to upgrade the second category of plugin
            if (jobParameters.getJobId() == 117
                    || jobParameters.getJobId() == 118) {
                SilentUpdateState.getInstance().setTimeDelayNeeded(false);
            }
            // wake up sub-thread
            lock.lock();
            try {
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Print log
     *
     * @param errorCode plugin update errorCode
     */
    private void logErrorCode(int errorCode) {
        // All listed codes log at error level, including -4; only unlisted codes, such as any
        // positive value, log at debug level.
        switch (errorCode) {
            case -2:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", no network");
                break;
            case -1:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", please checking parameters");
                break;
            case -3:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", request exception");
                break;
            case -4:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", not new version");
                break;
            case -5:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", space not enough");
                break;
            case -6:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", download fail");
                break;
            case -7:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", verify fail");
                break;
            case -8:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", unzip fail");
                break;
            case -9:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", merge diff fail");
                break;
            case -10:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", merge verify fail");
                break;
            case -11:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", state fail");
                break;
            case -99:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", server exception");
                break;
            case -100:
                HiAILog.e(TAG, "errorCode = " + errorCode + ", server disconnect");
                break;
            default:
                HiAILog.d(TAG, "errorCode = " + errorCode + ", other error");
                break;
        }
    }

    @Override
    public void onSuccess() {
        HiAILog.d(TAG, "onSuccess, install plugin successfully");

        // report the plugin which is successfully upgraded
        if (!SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            // Milliseconds from the last query to now. For example, a query at 1000 and a success
            // at 4500 store "3500" under the current plugin name.
            long duration = System.currentTimeMillis() - SilentUpdateManager.getLastQueryTime();
            Map<String, String> extras = ReportEventReporter.getDefaultExtras();
            extras.put(SilentUpdateManager.getCurrentPluginName(), String.valueOf(duration));
            ReportEventReporter.setDefaultExtras(extras);
            HiAILog.d(TAG, "resourceId:" + SilentUpdateManager.getCurrentPluginName());
            HiAILog.d(TAG, "oucPluginSuccessList: " + ReportEventReporter.getDefaultExtras());
        }
        // update installed splits
        PluginManager2.getInstance().clearLoadedPlugins();
        PluginManager2.getInstance().updateInstalledSplits();

        Object systemService = AppContextHolder.getAppContext().getSystemService("jobscheduler");
        // A null or non-JobScheduler service returns here, without clearing the state flags,
        // cancelling jobs or signalling the condition.
        if (!(systemService instanceof JobScheduler)) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return;
        }

        JobScheduler jobScheduler = (JobScheduler) systemService;
        // update the second category of plugins
        if (jobParameters.getJobId() == 117
                || jobParameters.getJobId() == 118) {
            SilentUpdateState.getInstance().setTimeDelayNeeded(false);
            cancelLegacyJobSetOne(jobScheduler);
        }
        // update the first category of plugins
        if (jobParameters.getJobId() == 115
                || jobParameters.getJobId() == 116) {
            SilentUpdateState.getInstance().setChargeNeeded(false);
            cancelLegacyJobSetTwo(jobScheduler);
        }
        // wake up sub-thread
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
