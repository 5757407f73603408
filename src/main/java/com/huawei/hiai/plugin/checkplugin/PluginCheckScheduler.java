/*
 * Schedules the idle-time plugin checks and the app uninstall as JobScheduler jobs, and writes an
 * install list for requested plugin ids. A single instance is created lazily through a holder
 * class and takes its JobScheduler from the application context at that time. Without a scheduler,
 * each scheduling method only logs. Each scheduling method skips the schedule while a job with its
 * fixed id is pending, so repeated calls leave at most one pending job per id.
 */
package com.huawei.hiai.plugin.checkplugin;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.PersistableBundle;

import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class PluginCheckScheduler {
    /**
     * Null when there was no application context or no JobScheduler service at construction, and
     * it is never set later.
     */
    private JobScheduler jobScheduler;

    private PluginCheckScheduler() {
        if (AppContextHolder.getAppContext() != null) {
            Object jobService = AppContextHolder.getAppContext().getSystemService("jobscheduler");
            if (jobService != null && (jobService instanceof JobScheduler)) {
                jobScheduler = (JobScheduler) jobService;
            }
        }
    }

    public static PluginCheckScheduler getInstance() {
        // The holder class is initialised on the first call, and the JVM does this once even when
        // calls run concurrently.
        return SchedulerHolder.instance;
    }

    public void checkAllPluginsLoaded() {
        if (jobScheduler == null) {
            HiAILog.e("CheckPluginImpl", "checkAllPluginsLoaded mJobscheduler is null");
            return;
        }
        // Job id 100 marks the all-plugins check, and a pending one turns this call into a no-op.
        List<JobInfo> listJob = jobScheduler.getAllPendingJobs();
        List<Integer> listId = listJob.stream().map(JobInfo::getId).collect(Collectors.toList());
        if (listId.contains(100)) {
            HiAILog.e("CheckPluginImpl", "no need to schedule job CHECK_ALL_PLUGIN_LOADED again");
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(100, new ComponentName(AppContextHolder.getAppContext(), LoadedPluginCheckService.class));
        // The job runs only while the device is idle.
        builder.setRequiresDeviceIdle(true);
        jobScheduler.schedule(builder.build());
    }

    public void checkCaPluginLoaded() {
        if (jobScheduler == null) {
            HiAILog.e("CheckPluginImpl", "checkCaPluginLoaded mJobscheduler is null");
            return;
        }
        List<JobInfo> listJob = jobScheduler.getAllPendingJobs();
        List<Integer> listId = listJob.stream().map(JobInfo::getId).collect(Collectors.toList());
        if (listId.contains(101)) {
            HiAILog.e("CheckPluginImpl", "no need to schedule job CHECK_CA_PLUGIN_LOADED again");
            return;
        }
        // Id 101 with LoadedCaCheckService runs the check in awareness mode.
        JobInfo.Builder builder = new JobInfo.Builder(101, new ComponentName(AppContextHolder.getAppContext(), LoadedCaCheckService.class));
        builder.setRequiresDeviceIdle(true);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Maps each requested id to its effective plugin name when a cached response message has that
     * id as abilityId, then writes the map to its own file. Ids with no message are left out. A
     * null or empty list, or no responses, writes nothing. The method is synchronized, so
     * concurrent calls write the file one at a time.
     */
    public synchronized void installPlugin(List<Integer> pluginIdList) {
        if (pluginIdList != null) {
            if (pluginIdList.size() != 0) {
                List<ResourceInfo2> messageList = SilentUpdateManager.getInstance().loadResponseMessages(AppContextHolder.getAppContext());
                List<ResourceInfo2> responseMessageFromJson = PushResponseCache.getInstance().mergeMarsResponseMessages(messageList, false, "");
                if (responseMessageFromJson == null || responseMessageFromJson.size() == 0) {
                    HiAILog.e("CheckPluginImpl", "installPlugin query job info first");
                    return;
                }
                HiAILog.i("CheckPluginImpl", "responseMessageFromJson.size=" + responseMessageFromJson.size());
                Map<String, String> needDownload = new HashMap<>();
                for (Integer pluginId : pluginIdList) {
                    for (ResourceInfo2 message : responseMessageFromJson) {
                        // The ids are compared as text, so abilityId 07 does not match id 7.
                        if (message.getAbilityId() != null && message.getAbilityId().equals(String.valueOf(pluginId))) {
                            needDownload.put(message.getAbilityId(), PluginManager2.getInstance().getEffectivePluginName(pluginId));
                        }
                    }
                }
                HiAILog.i("CheckPluginImpl", "installPlugin pluginId size=" + pluginIdList.size() + ",needDownload size=" + needDownload.size());
                SilentUpdateUtil2.writeNeedInstallMap(needDownload, "checklist_need_install_map.txt");
                return;
            }
        }
    }

    /**
     * The package name travels in the job extras under key_package_name, and UninstallAppService
     * reads it when the idle job starts.
     */
    public void uninstallApp(String packageName) {
        HiAILog.i("CheckPluginImpl", "uninstallApp packageName=" + packageName);
        if (jobScheduler == null) {
            HiAILog.e("CheckPluginImpl", "uninstallApp mJobscheduler is null");
            return;
        }
        List<JobInfo> listJob = jobScheduler.getAllPendingJobs();
        List<Integer> listId = listJob.stream().map(JobInfo::getId).collect(Collectors.toList());
        if (listId.contains(102)) {
            HiAILog.e("CheckPluginImpl", "no need to schedule job JOB_ID_UNINSTALL_APP again");
            return;
        }
        HiAILog.i("CheckPluginImpl", "schedule job JOB_ID_UNINSTALL_APP success");
        JobInfo.Builder builder = new JobInfo.Builder(102, new ComponentName(AppContextHolder.getAppContext(), UninstallAppService.class));
        builder.setRequiresDeviceIdle(true);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("key_package_name", packageName);
        builder.setExtras(bundle);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Carries the code and details of an uninstall. UninstallAppService treats code 0x00 as
     * success and reports the details for any other code.
     */
    public static class UninstallResult {
        private String resultCode;
        private String resultDetails;

        public UninstallResult(boolean success, String details, String code) {
            resultDetails = details;
            resultCode = code;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultDetails() {
            return resultDetails;
        }
    }

    private static class SchedulerHolder {
        private static final PluginCheckScheduler instance = new PluginCheckScheduler();
    }
}
