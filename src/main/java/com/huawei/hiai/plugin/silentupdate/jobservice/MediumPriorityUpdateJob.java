/*
 * Runs the medium-priority silent plugin update step for a PriorityTask host, in the same order as
 * the high-priority job: startSilentUpdate, then runUpdate, then finishJob. It differs in three
 * ways: it ends the job early when no app context exists, it passes configs to the manager without
 * filtering them first, and it decides on a retry with the callback's plugin job flag. finishJob
 * clears the medium-priority push status map.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.content.Context;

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
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class MediumPriorityUpdateJob {

    /**
     * Holds the priority and start time from startSilentUpdate until reportOucDownload completes
     * and sends it. After a send it is reset.
     */
    private PluginReportData report = new PluginReportData();

    private List<PriorityConfig> responseMessages = new ArrayList<>();

    private PriorityTask host;

    private final Lock lock;

    private Condition condition;

    public MediumPriorityUpdateJob(PriorityTask host, Lock lock, Condition condition) {
        this.host = host;
        this.lock = lock;
        this.condition = condition;
    }

    /**
     * Copies manager params into the report and then resets the manager state. An invalid report
     * is dropped without being reset.
     */
    private void reportOucDownload() {
        HiAILog.d("MediumPriorityUpdateJob", "silent update report ouc download");
        report.setEndTime(System.currentTimeMillis());
        report.setBatchSwitch(0);
        report.setJobFlag(host.getJobFlag());

        SilentUpdateManager.getInstance().populateUpdateParams(report);
        SilentUpdateManager.getInstance().resetState();

        if (report.isInvalid()) {
            HiAILog.e("MediumPriorityUpdateJob", "mediumPluginSilentUpdateReport some param is empty");
            return;
        }
        ReportEventReporter.getInstance().reportPluginData(report);
        report.reset();
    }

    public void runUpdate() {
        responseMessages = PluginSilentUpdater.getInstance().getPluginDetailsByPriority("medium");
        JobInstallCallback jobInstallCallback = new JobInstallCallback(lock, condition, host.getJobService(), host.getJobParameters());

        // The configs are not filtered first, so an empty list still reaches the manager and the
        // job ends through finishJob.
        Objects.requireNonNull(SilentUpdateManager.getInstance()).updatePluginsByPriority(responseMessages,
                "medium", jobInstallCallback, lock, condition);

        if (!SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            reportOucDownload();
        }

        // The plugin job flag selects the retry path: failed tasks are retried, the job ends
        // without reschedule, the flag is cleared, and finishJob(false) skips a second jobFinished
        // call.
        if (jobInstallCallback.getPluginJobFlag()) {
            host.retryFailedTask();
            host.getJobService().jobFinished(host.getJobParameters(), false);
            jobInstallCallback.setPluginJobFlag(false);
            finishJob(false);
        } else {
            finishJob(true);
        }
    }

    public boolean startSilentUpdate() {
        HiAILog.i("MediumPriorityUpdateJob", "HighPrioritySilentUpdateThread, start run.");
        PluginChecker.checkPlugins(false);
        report.setPriority("medium");
        report.setStartTime(System.currentTimeMillis());
        Context context = AppContextHolder.getAppContext();
        // Without an app context the job ends here without reschedule, and false is returned just
        // as in the no-config case.
        if (context == null) {
            HiAILog.d("MediumPriorityUpdateJob", "context is null.");
            host.getJobService().jobFinished(host.getJobParameters(), false);
            return false;
        }
        if (!PluginSilentUpdater.getInstance().containsPriority("medium")) {
            return false;
        } else {
            return true;
        }
    }

    public void finishJob(boolean isEndJob) {
        HiAILog.d("MediumPriorityUpdateJob", "Medium priority thread finishes.");
        // Clears the medium status map and removes the push messages that were installed during
        // this job.
        PushResponseCache.getInstance().resetMessageStatusMap("medium");
        if (isEndJob) {
            host.getJobService().jobFinished(host.getJobParameters(), false);
        }
    }
}
