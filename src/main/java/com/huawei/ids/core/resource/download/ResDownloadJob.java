/*
 * Runs one download pass for a single resource priority when the job system starts the job whose
 * id maps to it. onStartJob looks the priority up in JOB_ID_MAP and hands runDownloadJob to the
 * default thread pool; the MEDIUM pass first promotes old, small LOW rows to MEDIUM, then each
 * pass checks packages, network, battery and CPU before passing matching records to RequestUtil.
 * When a batch finishes, the callback reports the job finished, deletes each downloaded record and
 * its saved push message, and cancels the scheduled job once no rows of that priority remain. Each
 * return in runDownloadJob either calls jobFinished, cancels the job, or hands off to a download
 * whose callback calls jobFinished.
 */
package com.huawei.ids.core.resource.download;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ICpuUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.local.common.IBatteryManager;
import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.bean.ResourcePriority;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.config.bean.JobServiceConfig;
import com.huawei.ids.core.resource.dispatch.ResDispatcher;
import com.huawei.ids.core.resource.push.data.PushInnerMessage;
import com.huawei.ids.core.resource.push.data.PushMessageSave;
import com.huawei.ids.core.resource.report.JobServiceReportUtil;
import com.huawei.ids.core.resource.report.ResReportUtil;
import com.huawei.ids.core.resource.utils.RequestUtil;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * ResDownloadJob
 *
 */
public class ResDownloadJob implements Job {
    private static final String TAG = "ResDownloadJobService";
    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 ms.
     */
    private static final long PRIORITY_UPGRADE_TIME = 24 * 60 * 60 * 1000L; // 24h
    /**
     * 2 * 1024 * 1024 gives 2,097,152, so a resSize of 2,097,152 still qualifies for promotion and
     * 2,097,153 does not.
     */
    private static final int PRIORITY_UPGRADE_SIZE = 2 * 1024 * 1024; // 2M

    /**
     * The object that is told when a pass ends; ResDownloadJobService passes itself.
     */
    private JobFinishMethod method;

    public ResDownloadJob(JobFinishMethod methodParam) {
        method = methodParam;
    }

    /**
     * Removes the table rows for the id across all domains and then any stored push message for
     * it.
     */
    private void deleteResourceRecords(String resId) {
        ResDispatcher.getInstance().deleteResDetailByResId(resId);
        deletePushMessage(resId);
    }

    private void handleDownloadBatchFinished(JobParams params, ResourcePriority priority, List<String> resIdList) {
        // The job is reported finished before cleanup; the remaining-rows query runs after the
        // deletions, so it sees the table without the downloaded records.
        method.jobFinished(params, false);
        resIdList.forEach(this::deleteResourceRecords);
        List<Map<String, Object>> remainResList = ResDispatcher.getInstance().queryResDataByPriority(priority.getPriority());
        if (remainResList == null || remainResList.isEmpty()) {
            Logger.info(TAG, "no remain resource");
            ResDownloadManager.getInstance().cancelJob(priority);
        }
    }

    private void deletePushMessage(String resId) {
        // A missing message is only logged, so cleanup of a record without one still succeeds.
        PushInnerMessage message = PushMessageSave.getInstance()
            .getMessageFromPreferencesByResId(resId).orElse(null);
        if (message == null) {
            Logger.info(TAG, "deletePushMessage: resId %s is not existed in SP", resId);
            return;
        }
        PushMessageSave.getInstance().deleteMessageFromPreferences(message.getResId());
    }

    /**
     * The callback receives the ids of the finished batch and drives the cleanup in
     * handleDownloadBatchFinished.
     */
    private void downloadRes(JobParams params, List<ResDetailCore> resDetailList, ResourcePriority priority) {
        RequestUtil.executeResDownload(resDetailList,
            downloadResIdList -> handleDownloadBatchFinished(params, priority, downloadResIdList));
    }

    /**
     * Keeps rows older than 24 hours and no larger than the size limit. Example: a row stamped 25
     * hours ago with resSize 1,048,576 passes both filters, while one stamped 23 hours ago fails
     * the first. A non-numeric timestamp or resSize throws NumberFormatException, which
     * handlePriorityUpgrade catches.
     */
    private List<Map<String, Object>> getNeedPriorityUpgrade(List<Map<String, Object>> resList)
        throws NumberFormatException {
        return resList.stream()
            .filter(comp -> System.currentTimeMillis() - Long.parseLong(comp.get("timestamp").toString()) > PRIORITY_UPGRADE_TIME)
            .filter(comp -> Integer.parseInt(comp.get("resSize").toString()) <= PRIORITY_UPGRADE_SIZE)
            .collect(Collectors.toList());
    }

    private void handlePriorityUpgrade(ResourcePriority priority) {
        // Only the MEDIUM job promotes LOW rows, so HIGH and LOW passes skip this step.
        if (!ResourcePriority.MEDIUM.equals(priority)) {
            return;
        }

        List<Map<String, Object>> lowPriorityResList = ResDispatcher.getInstance()
            .queryResDataByPriority(ResourcePriority.LOW.getPriority());
        List<Map<String, Object>> priorityUpgradeResList;
        try {
            priorityUpgradeResList = getNeedPriorityUpgrade(lowPriorityResList);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "NumberFormatException");
            return;
        }
        if (priorityUpgradeResList == null || priorityUpgradeResList.isEmpty()) {
            Logger.info(TAG, "no need priority upgrade resource");
            return;
        }

        // Each selected map has its priority set to MEDIUM in place and its old rows deleted by
        // res_id; the edited maps are then inserted together, which moves them from LOW to MEDIUM.
        priorityUpgradeResList.forEach(resource -> {
            String resId = resource.get("res_id").toString();
            Logger.info(TAG, "priorityUpgradeRes:%s", resId);
            resource.put("priority", ResourcePriority.MEDIUM.getPriority());
            ResDispatcher.getInstance().deleteResDetailByResId(resId);
        });
        ResDispatcher.getInstance().insertResData(priorityUpgradeResList);
    }

    private void runDownloadJob(ResourcePriority priority, JobParams params) {
        handlePriorityUpgrade(priority);
        // Promotion runs first, so rows just moved to MEDIUM are included in this MEDIUM pass.
        List<ResPackage> resPackageList = ResDatabaseUtil.getAllRespackage();
        if (resPackageList == null || resPackageList.isEmpty()) {
            Logger.info(TAG, "no resource to download");
            // With no package at all, the job is cancelled rather than just finished.
            ResDownloadManager.getInstance().cancelJob(priority);
            ResReportUtil.silentUpdateNotDownload("noResourceNeedDownload");
            return;
        }

        // Without Wi-Fi only packages that allow mobile download are used; if there are none, the
        // pass ends with jobFinished and the job stays scheduled.
        List<ResPackage> mobilePackageList = ResDatabaseUtil.getSupportMobileDownloadRespackage();
        boolean isWifiAvailable = Container.getCurrent().getComponent(INetworkUtil.class)
            .isWifiConnected(ContextHolder.getAppContext());
        if (!isWifiAvailable && (mobilePackageList == null || mobilePackageList.isEmpty())) {
            Logger.info(TAG, "no resource support mobile download");
            method.jobFinished(params, false);
            ResReportUtil.silentUpdateNotDownload("networkNotSatisfy");
            return;
        }
        if (!isWifiAvailable) {
            resPackageList = mobilePackageList;
        }

        // Battery and CPU thresholds come from the config stored under this priority's job id.
        JobServiceConfig jobServiceConfig = ConfigManager.getInstance().getJobServiceConfig(priority.getJobId());
        if (isBatteryStateOk(ContextHolder.getAppContext(), jobServiceConfig) && isCpuUsageOk(jobServiceConfig)) {
            List<ResDetailCore> resDetailList = ResDispatcher.getInstance().queryResDetailByPriority(priority.getPriority());
            List<ResPackage> finalResPackageList = resPackageList;
            // Proceeds when at least one resource of this priority appears in the allowed package
            // list. On mobile data only the matching entries are then passed on.
            if (resDetailList != null && !resDetailList.isEmpty()
                && !resDetailList.stream().noneMatch(
                resource -> finalResPackageList.stream()
                    .anyMatch(resPackage -> resPackage.getResId().equals(resource.getResId())))) {
                // On Wi-Fi every record of this priority is downloaded once any one of them
                // matches a package; on mobile only matching records are sent. Example: records A
                // and B with only B in the list download both on Wi-Fi but only B on mobile.
                downloadRes(params, isWifiAvailable ? resDetailList : resDetailList.stream()
                    .filter(resource -> finalResPackageList.stream()
                        .anyMatch(resPackage -> resPackage.getResId().equals(resource.getResId())))
                    .collect(Collectors.toList()), priority);
                return;
            }
            Logger.info(TAG, "resDetails is null or empty or not in allow download list");
            // On Wi-Fi the job is cancelled, while on mobile it is only finished, so it remains
            // scheduled.
            if (isWifiAvailable) {
                ResDownloadManager.getInstance().cancelJob(priority);
            } else {
                method.jobFinished(params, false);
            }
            return;
        }
        // A failed battery or CPU check ends the pass with no download and keeps the job
        // scheduled.
        Logger.info(TAG, "job %d battery state or cpu usage not ok", priority.getJobId());
        method.jobFinished(params, false);
    }

    private boolean isBatteryStateOk(ContextHolder context, JobServiceConfig config) {
        final int batteryState = config.getBatteryState();
        if (batteryState == 0) { // 0 means no battery requirement
            return true;
        }

        // If the battery service is missing, the check fails and the pass ends without
        // downloading.
        Object batteryManager = context.getSystemService("batterymanager");
        if (!(batteryManager instanceof IBatteryManager)) {
            Logger.error(TAG, "get battery service failed");
            return false;
        }

        IBatteryManager batteryService = (IBatteryManager) batteryManager;
        final int currentCapacity = batteryService.getIntProperty(4); // BATTERY_PROPERTY_CAPACITY = 4
        // Capacity must be strictly above the threshold unless charging, so with threshold 30 a
        // capacity of 30 fails and 31 passes.
        return currentCapacity > batteryState || batteryService.isCharging();
    }

    private boolean isCpuUsageOk(JobServiceConfig config) {
        final int cpu = config.getCpu();
        if (cpu == 0) { // 0 means no cpu usage limit
            return true;
        }

        final double currentCpuUsage = Container.getCurrent()
            .getComponent(ICpuUtil.class)
            .getCpuUsage();
        // Usage must be strictly below the limit, so a limit of 50 rejects a reading of exactly
        // 50.0.
        return currentCpuUsage < cpu;
    }

    /**
     * get JobFinishMethod
     *
     * @return JobFinishMethod
     */
    public JobFinishMethod getMethod() {
        return method;
    }

    @Override
    public boolean onStartJob(JobParams params) {
        // The job id must be one of the three ids in JOB_ID_MAP; any other id gives a null
        // priority here.
        ResourcePriority priority = JOB_ID_MAP.get(params.getJobId());
        Logger.info(TAG, "onStartJob:%s", priority.getPriority());
        JobServiceReportUtil.addJobServiceTimes(priority.getJobId());
        // The pass runs on the pool instead of the calling thread; returning true leaves
        // completion to jobFinished or cancelJob.
        ThreadPoolUtil.getInstance()
            .getDefaultThreadPool()
            .execute(() -> runDownloadJob(priority, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParams params) {
        Logger.info(TAG, "onStopJob");
        // A stop request is only logged and does not interrupt a pass already running on the pool.
        return false;
    }

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass mapping each priority's job
     * id to that priority; it is filled during class initialisation, before onStartJob can read
     * it.
     */
    private static final Map<Integer, ResourcePriority> JOB_ID_MAP = new HashMap<Integer, ResourcePriority>() {{
        put(ResourcePriority.HIGH.getJobId(), ResourcePriority.HIGH);
        put(ResourcePriority.MEDIUM.getJobId(), ResourcePriority.MEDIUM);
        put(ResourcePriority.LOW.getJobId(), ResourcePriority.LOW);
    }};
}
