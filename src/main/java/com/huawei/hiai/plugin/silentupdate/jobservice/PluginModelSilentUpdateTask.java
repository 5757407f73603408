/*
 * Runs one silent plugin and model update pass for a scheduled job on its own thread. The pass
 * first re-subscribes the push token and, on car devices, refreshes default operators. It then
 * stops early if updates are not allowed, or if no plugin network source is registered and the
 * engine switches are off. Otherwise it tags the network report with its source, pulls incidental
 * updates and response messages, and, on car devices, records the query date and count. Each
 * return path in run calls jobFinished with false, so the scheduler never reschedules this job
 * itself.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.statistics.bigdata.event.NetworkReportData;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.push.task.PushIdsTask;
import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.PluginRequestManager;
import com.huawei.hiai.plugin.update.silent.ResourceAgingManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.update.silent.IncidentalUpdateManager;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.List;
import java.util.UUID;

/**
 * Description: 静默更新插件任务类
 *
 */
public class PluginModelSilentUpdateTask extends Thread {
    /**
     * Service and parameters of the job that started this thread; run uses them to report
     * completion through jobFinished.
     */
    private JobService jobService;
    private JobParameters jobParams;

    /**
     * The thread is named with a random UUID so concurrent runs can be told apart in thread
     * listings.
     */
    public PluginModelSilentUpdateTask(JobService jobService, JobParameters jobParams) {
        super(UUID.randomUUID().toString());
        this.jobService = jobService;
        this.jobParams = jobParams;
    }

    /**
     * Only car devices change state here, through updateDefaultOperators; other devices just log.
     * This happens before the update-allowed check, so it runs even when the pass is later
     * refused.
     */
    private void cleanupRegionData() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            HiAILog.d("PluginModelSilentUpdateJobTask", "default not needed remove Regioncomm To Data");
        } else {
            // 仅车机执行
            ResourceAgingManager.getInstance().updateDefaultOperators();
        }
    }

    /**
     * Re-subscribes the push token. When multi-display is enabled it goes through PushManager,
     * otherwise through the PushIdsTask singleton.
     */
    private void releaseResources() {
        if (MultiUserUtil2.isMultiDisplayEnabled()) {
            PushManager.getInstance().subscribePushTokenToIds();
        } else {
            PushIdsTask.INSTANCE.subscribePushTokenToIds();
        }
    }

    /**
     * Records a query only on car devices, and only when the response list is non-null and
     * non-empty. For example, a stored count of 2 becomes 3, and the last-query date becomes
     * today.
     */
    private void checkResourceInfoList(List<ResourceInfo2> collectInfoList) {
        if (SilentUpdateUtil2.isCarDevice() && collectInfoList != null && !collectInfoList.isEmpty()) {
            String currentDate = SilentUpdateUtil2.getCurrentDate();
            PreferencesUtil.storePrefString(AppContextHolder.getAppContext(), "SP_CAR_PLUGIN_MARS_QUERY_LASTDATE", currentDate);
            // A missing count defaults to 0, so the first recorded query stores 1.
            int count = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), "SP_CAR_PLUGIN_MARS_QUERY_COUNT", 0) + 1;
            HiAILog.i("PluginModelSilentUpdateJobTask", "car query mars currentDate=" + currentDate + ",retryCount=" + count);
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "SP_CAR_PLUGIN_MARS_QUERY_COUNT", count);
        }
    }

    /**
     * Order matters: push subscription and region handling come first, then the report start time,
     * then the gates, and update work only when every gate passes.
     */
    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        releaseResources();
        cleanupRegionData();
        // The start time is stamped before the gates, so it marks when the job began and not when
        // update work began.
        NetworkReportData.getMarsInstance().setStartTime(System.currentTimeMillis());
        if (!SilentUpdateManager.isUpdateAllowed()) {
            HiAILog.w("PluginModelSilentUpdateJobTask", "PluginModelSilentUpdate: user has not authenticated since boot or hasn't network, return");
            this.jobService.jobFinished(this.jobParams, false);
            return;
        }
        // Read once and reused both for the enable check below and for choosing the network source
        // label.
        boolean hasPluginRegistered = PluginRequestManager.getInstance().hasNetworkSource();
        HiAILog.d("PluginModelSilentUpdateJobTask", "hasPluginRegistered is: " + hasPluginRegistered);
        // On car devices the engine must be ready, whether or not a plugin is registered.
        if (SilentUpdateUtil2.isCarDevice() && !AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineReady()) {
            HiAILog.e("PluginModelSilentUpdateJobTask", "car onStartJob, no plugin register, smart learning switch is closed, return");
            this.jobService.jobFinished(this.jobParams, false);
        } else if (!hasPluginRegistered && !AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
            HiAILog.e("PluginModelSilentUpdateJobTask", "onStartJob, no plugin register, smart learning switch is closed, return");
            this.jobService.jobFinished(this.jobParams, false);
        } else {
            // A registered plugin's own source is reported; otherwise the fixed label "HiAI" is
            // used.
            if (hasPluginRegistered) {
                NetworkReportData.getMarsInstance().setNetworkSource(PluginRequestManager.getInstance().getNetworkSource());
            } else {
                NetworkReportData.getMarsInstance().setNetworkSource("HiAI");
            }
            IncidentalUpdateManager.getInstance().updateFromMars();
            // The loaded list feeds only the car query bookkeeping here; a null or empty result
            // records nothing.
            List<ResourceInfo2> collectInfoList = SilentUpdateManager.getInstance().loadResponseMessages(AppContextHolder.getAppContext());
            checkResourceInfoList(collectInfoList);
            this.jobService.jobFinished(this.jobParams, false);
        }
    }
}
