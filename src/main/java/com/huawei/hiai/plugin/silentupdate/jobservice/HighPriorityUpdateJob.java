/*
 * Runs the high-priority silent plugin update step for a PriorityTask host. startSilentUpdate runs
 * the plugin check, stamps the report's start time and returns whether any high-priority config
 * exists. runUpdate then fetches those configs, hands them to SilentUpdateManager with the shared
 * lock and condition, reports if needed and ends the job. The paths through finishJob clear the
 * high-priority push status map in PushResponseCache.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import com.huawei.hiai.plugincheck.PluginChecker;
import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.JobInstallCallback;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class HighPriorityUpdateJob {

    /**
     * Filled in by startSilentUpdate (priority, start time) and by reportOucDownload (end time,
     * flags, manager params). It is reset only after a report is sent.
     */
    private PluginReportData report = new PluginReportData();

    private List<PriorityConfig> responseMessages = new ArrayList<>();

    private PriorityTask host;

    private final Lock lock;

    private Condition condition;

    public HighPriorityUpdateJob(PriorityTask host, Lock lock, Condition condition) {
        this.host = host;
        this.lock = lock;
        this.condition = condition;
    }

    /**
     * Manager params are copied into the report before the manager state is reset. The reset
     * therefore happens even when the report then proves invalid and is dropped unsent.
     */
    private void reportOucDownload() {
        HiAILog.d("HighPriorityUpdateJob", "silent update report ouc download");
        report.setEndTime(System.currentTimeMillis());
        report.setJobFlag(host.getJobFlag());
        report.setBatchSwitch(0);
        SilentUpdateManager.getInstance().populateUpdateParams(report);
        SilentUpdateManager.getInstance().resetState();

        if (report.isInvalid()) {
            HiAILog.e("HighPriorityUpdateJob", "highPluginSilentUpdateReport some param is empty");
            return;
        }
        ReportEventReporter.getInstance().reportPluginData(report);
        report.reset();
    }

    /**
     * When the callback's second-job flag is set, failed tasks are queued for retry, the job is
     * ended here without reschedule, and the flag is cleared. finishJob(false) then avoids a
     * second jobFinished call; otherwise finishJob(true) ends the job.
     */
    private void handleUpdateResult(JobInstallCallback callback){
        if (callback.getSecondJobFlag()) {
            host.retryFailedTask();
            host.getJobService().jobFinished(host.getJobParameters(), false);
            callback.setSecondJobFlag(false);
            finishJob(false);
        } else {
            finishJob(true);
        }
    }

    public void runUpdate() {
        responseMessages = PluginSilentUpdater.getInstance().getPluginDetailsByPriority("high");
        JobInstallCallback jobInstallCallback = new JobInstallCallback(lock, condition, host.getJobService(), host.getJobParameters());
        // If no high-priority config is left after filtering, the job ends with reschedule true.
        // finishJob is not called on this path, so the high status map is not reset.
        if (SilentUpdateManager.getInstance().filterByPriority(responseMessages, "high").size() == 0) {
            HiAILog.d("HighPriorityUpdateJob", "Get response messages failed.");
            host.getJobService().jobFinished(host.getJobParameters(), true);
        } else {
            Objects.requireNonNull(SilentUpdateManager.getInstance()).updatePluginsByPriority(responseMessages,
                    "high", jobInstallCallback, lock, condition);

            // The download report is sent only when silent mode is not enabled.
            if (!SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
                reportOucDownload();
            }
            handleUpdateResult(jobInstallCallback);
        }
    }

    public boolean startSilentUpdate() {
        HiAILog.i("HighPriorityUpdateJob", "HighPrioritySilentUpdateThread, start run.");
        PluginChecker.checkPlugins(false);
        report.setPriority("high");
        report.setStartTime(System.currentTimeMillis());
        // Returns false when no config is tagged "high". The report's priority and start time are
        // set either way.
        if (!PluginSilentUpdater.getInstance().containsPriority("high")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resetting the push status map drops push messages whose plugins were installed during this
     * job.
     */
    public void finishJob(boolean isEndJob) {
        HiAILog.i("HighPriorityUpdateJob", "High priority thread finishes.");
        PushResponseCache.getInstance().resetMessageStatusMap("high");
        if (isEndJob) {
            host.getJobService().jobFinished(host.getJobParameters(), false);
        }
    }
}
