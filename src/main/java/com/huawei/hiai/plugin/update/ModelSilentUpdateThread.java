/*
 * Runs one silent update pass for models and plugins. run checks the app context, the settings
 * switches and capability support. It then takes one of two paths: it collects all model and
 * Incidental priority entries, or, on a car device with auto update off, only the Incidental
 * entries that fit the current network. Both paths send the labels to PluginInstaller with a
 * PluginDetailCallback, which validates the returned cloud details and starts one
 * ModelDownloadTask per entry, reporting results through ResourceDownloadReport. finishJob ends
 * the pass: on a car device it either restarts PluginSilentUpdater or releases foreground and
 * standby, otherwise it finishes the job on the update service.
 */
package com.huawei.hiai.plugin.update;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.core.aimodel.download.IDownloadDispatcherListener;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadReport;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.engine.plugin.download.ModelDownloadTask;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.update.silent.IviPowerStateQuery;
import com.huawei.hiai.plugin.update.silent.PluginRequestManager;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.update.silent.VehicleSilentUpdateUtil;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.plugin.silentupdate.jobservice.newlow.LowPriorityUpdateService;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.IPluginQueryDetailCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread for model/plugin download, it's job:<br>
 * 1. query cloud for available versions<br>
 * 2. request download when available download file exist<br>
 * 3. check a stop flag before each download
 *
 */
public class ModelSilentUpdateThread extends Thread implements UpdateTask {
    private static final String TAG = "ModelSilentUpdateThread";

    /**
     * Static, so every instance and the static startDownload listener use the service created by
     * the most recently constructed thread.
     */
    private static LowPriorityUpdateService updateService;

    /**
     * stop flag, checked before each download is started.
     */
    private volatile boolean stopped = false;
    private final Object lock = new Object();

    private JobParameters jobParameters;
    /**
     * Set by checkNeedUpdate or onlyDownloadRegister before the query; the callback reads it when
     * it reports failure for the whole batch.
     */
    private List<String> needUpdateNames;
    /**
     * Passed as the interval base to reportDownloadRequests, which reports the current time minus
     * this value.
     */
    private long startTime = 0L;
    /**
     * Integer.MAX_VALUE marks that no result has arrived yet; reportDownloadRequests turns it into
     * -1 before reporting.
     */
    private int initialState = Integer.MAX_VALUE;

    public ModelSilentUpdateThread() {
        updateService = new LowPriorityUpdateService();
    }

    /**
     * All-or-nothing: a single entry with size 0, an empty URL, a version code of 0 or below, or
     * an empty SHA-256 rejects the whole list, so none of its downloads start.
     */
    private boolean isDetailInfoValid(List<CloudPluginDetailInfo> detailInfoList) {
        boolean result = false;
        if (detailInfoList == null || detailInfoList.isEmpty()) {
            return result;
        }

        for (CloudPluginDetailInfo info : detailInfoList) {
            if (info.getMediaSize() <= 0L
                || TextUtils.isEmpty(info.getMediaUrl())
                || info.getVersionCode() <= 0
                || TextUtils.isEmpty(info.getMediaSha256())) {
                return false;
            }
        }
        result = true;
        return result;
    }

    /**
     * Labels from both priorities go into one name list, so a label present in both is queried
     * twice, while pluginMap keeps the Incidental config because that one is put last.
     */
    private void checkNeedUpdate() {
        List<String> names = new ArrayList<>();
        Map<String, PriorityConfig> pluginMap = new HashMap<>();
        if (PluginSilentUpdater.getInstance().containsPriority("model")) {
            List<PriorityConfig> configs = PluginSilentUpdater.getInstance().getPluginDetailsByPriority(
                "model");
            if (configs != null && !configs.isEmpty()) {
                for (PriorityConfig config : configs) {
                    names.add(config.getLabel());
                    pluginMap.put(config.getLabel(), config);
                }
            }
        }

        if (PluginSilentUpdater.getInstance().containsPriority("Incidental")) {
            List<PriorityConfig> configs = PluginSilentUpdater.getInstance().getPluginDetailsByPriority(
                "Incidental");
            if (configs != null && !configs.isEmpty()) {
                for (PriorityConfig config : configs) {
                    names.add(config.getLabel());
                    pluginMap.put(config.getLabel(), config);
                }
            }
        }
        // Assigned before the query so the callback's failure reports cover exactly these names.
        needUpdateNames = names;

        if (pluginMap.isEmpty()) {
            HiAILog.e(TAG, "checkOucMessage has nothing update");
            return;
        }

        IPluginQueryDetailCallback.Stub callback = new PluginDetailCallback(pluginMap);
        PluginInstaller.getInstance().queryPluginDetailInfo(names, callback);
    }

    /**
     * Reports one request per name, all with the same state. The time is recomputed for each name
     * as the current time minus interval; for example, interval 1000 and current time 5000 give
     * 4000.
     */
    private void reportDownloadRequests(List<String> nameList, int state, long interval,
        Map<String, PriorityConfig> pluginMap) {
        if (nameList == null || nameList.isEmpty()) {
            HiAILog.e(TAG, "doReportSinceEmpty nameList is null");
            return;
        }
        int mainState = state;
        // The initialState default, Integer.MAX_VALUE, is reported as -1, while a negative status
        // such as -3 passes through unchanged.
        if (state == Integer.MAX_VALUE) {
            mainState = -1;
        }
        String sourcePkgName = AppContextHolder.getAppContext().getPackageName();
        for (String name : nameList) {
            long time = System.currentTimeMillis() - interval;
            PriorityConfig config = pluginMap.get(name);
            // Incidental-level configs are reported with a ModelDownloadInfo that carries the
            // label and rules; other names, including names with no config, use the name-only
            // overload.
            if (config != null && config.getLevel().contains("Incidental")) {
                ModelDownloadTask.ModelDownloadInfo modelInfo = new ModelDownloadTask.ModelDownloadInfo();
                modelInfo.setModelName(config.getLabel());
                modelInfo.setResourceInfos(config.getRules());
                ResourceDownloadReport.downloadRequestReport(mainState, modelInfo, sourcePkgName, time);
            } else {
                ResourceDownloadReport.downloadRequestReport(mainState, sourcePkgName, name, time);
            }
        }
    }

    /**
     * Carries the installer's query result back to this thread. An empty result or a negative
     * status reports the whole batch as failed and finishes the job; otherwise downloads start.
     */
    private class PluginDetailCallback extends IPluginQueryDetailCallback.Stub {
        private Map<String, PriorityConfig> pluginMap;

        public PluginDetailCallback(Map<String, PriorityConfig> pluginMap) {
            this.pluginMap = pluginMap;
        }

        @Override
        public void onResult(int resultCode, List<CloudPluginDetailInfo> detailInfo) {
            if (detailInfo == null || detailInfo.isEmpty()) {
                HiAILog.d(TAG, "get need update info is error");
                // initialState is reported here because no status code comes with an empty result.
                ModelSilentUpdateThread.this.reportDownloadRequests(needUpdateNames, initialState, startTime, pluginMap);
                ModelSilentUpdateThread.this.finishJob();
                return;
            }
            if (SilentUpdateUtil2.isCarDevice()) {
                // Raised before downloads on car devices; finishJob lowers it again unless it
                // restarts PluginSilentUpdater first.
                ModelSilentUpdateThread.this.setProcessForeground(true);
            }
            ModelSilentUpdateThread.this.downloadModels(detailInfo, pluginMap);
        }

        public void onStatus(int requestId, int resultCode, String exception) {
            // Only negative codes count as failures; zero and positive statuses are ignored, and
            // the job stays open for onResult.
            if (resultCode < 0) {
                ModelSilentUpdateThread.this.reportDownloadRequests(needUpdateNames, resultCode, startTime, pluginMap);
                ModelSilentUpdateThread.this.finishJob();
            }
        }
    }

    /**
     * Static, so the listener captures only modelInfo and start, with no reference to the thread;
     * each task reports its own elapsed time measured from start.
     */
    private static void startDownload(final ModelDownloadTask.ModelDownloadInfo modelInfo, long start) {
        final long startTime = start;
        new ModelDownloadTask(modelInfo, new IDownloadDispatcherListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                long time = System.currentTimeMillis() - startTime;
                String packageName = AppContextHolder.getAppContext().getPackageName();
                String priority = modelInfo.getSourceType();
                // An Incidental source type that also contains low, medium or high sets
                // PluginSilentUpdater to stopped. On a car device, finishJob then runs
                // silentUpdatePlugin instead of releasing resources. For example, a level
                // containing both "Incidental" and "low" matches, while plain "Incidental" does
                // not.
                if (priority != null && priority.contains("Incidental")) {
                    ResourceDownloadReport.downloadRequestReport(0, modelInfo, packageName, time);
                    if (priority.contains("low") || priority.contains("medium")
                        || priority.contains("high")) {
                        PluginSilentUpdater.getInstance().setStopped(true);
                    }
                } else {
                    ResourceDownloadReport.downloadRequestReport(0, packageName, modelInfo.getModelName(), time);
                }
            }

            @Override
            public void onError(int result) {
                long time = System.currentTimeMillis() - startTime;
                String packageName = AppContextHolder.getAppContext().getPackageName();
                String priority = modelInfo.getSourceType();
                if (!SilentUpdateUtil2.isCarDevice()) {
                    // Non-car devices ask the update service to delay for conditions before the
                    // failure is reported; car devices skip this step.
                    updateService.delayForConditions();
                }
                if (priority != null && priority.contains("Incidental")) {
                    ResourceDownloadReport.downloadRequestReport(result, modelInfo, packageName, time);
                } else {
                    ResourceDownloadReport.downloadRequestReport(result, packageName, modelInfo.getModelName(), time);
                }
            }
        }).executeDownload();
    }

    private int getNetworkType() {
        int type = NetworkUtil.getNetworkType(AppContextHolder.getAppContext());
        // wifi through a hotspot is reported as type 2
        if (type == 1
            && NetworkUtil.isHotSpotConnected(AppContextHolder.getAppContext())) {
            type = 2;
        }
        return type;
    }

    private void finishJob() {
        HiAILog.d(TAG, "jobFinish, do job finish");
        // When a finished prioritized Incidental download has set PluginSilentUpdater to stopped,
        // a car device runs silentUpdatePlugin and returns, leaving foreground and standby as they
        // are.
        if (SilentUpdateUtil2.isCarDevice() && PluginSilentUpdater.getInstance().isStopped()) {
            HiAILog.i(TAG, "has plugin needed update after Incidental");
            PluginSilentUpdater.getInstance().silentUpdatePlugin();
            return;
        }

        if (SilentUpdateUtil2.isCarDevice()) {
            setProcessForeground(false);
            // Cancels the kept standby; the callback only logs the result code.
            IviPowerStateQuery.getInstance()
                    .setKeepStandby(false, new VehicleSilentUpdateUtil.PowerStateCallback2() {
                        @Override
                        public void onStateChanged(int resultFinishCode) {
                            HiAILog.i(TAG, "cancelKeepingStandby state: " + resultFinishCode);
                        }
                    });
            VehicleSilentUpdateUtil.getInstance().unsubscribe();
        } else {
            updateService.jobFinished(jobParameters, false);
        }
    }

    /**
     * This path runs on a car device with auto update off and queries only Incidental entries that
     * have a non-empty sha256 and a network flag that fits the current type. Flag 2 is skipped on
     * type 1 and flag 4 needs type 1. With a hotspot, which getNetworkType reports as 2, flag 4
     * entries are skipped too.
     */
    private void onlyDownloadRegister() {
        if (!PluginSilentUpdater.getInstance().containsPriority("Incidental")) {
            HiAILog.e(TAG, "has no incidental needed update");
            return;
        }
        List<PriorityConfig> configs = PluginSilentUpdater.getInstance()
                .getPluginDetailsByPriority("Incidental");
        if (configs == null || configs.isEmpty()) {
            HiAILog.e(TAG, "has no incidental needed update");
            return;
        }
        List<String> register = new ArrayList<>();
        Map<String, PriorityConfig> prioriyMap = new HashMap<String, PriorityConfig>();
        for (PriorityConfig item : configs) {
            String resId = item.getLabel();
            Pair<Integer, String> needUpdate = PluginRequestManager.getInstance().getPluginNetworkFlag(resId);
            int flag = needUpdate.first;
            String pluginSha256 = needUpdate.second;
            if (TextUtils.isEmpty(pluginSha256) || pluginSha256.isEmpty()) {
                continue;
            }
            if (flag == 2 && getNetworkType() == 1) {
                HiAILog.e(TAG, "pluginId network is mobile but this is wifi");
                continue;
            }
            if (flag == 4 && getNetworkType() != 1) {
                HiAILog.e(TAG, "pluginId network is wifi but this is not wifi");
                continue;
            }
            register.add(item.getLabel());
            prioriyMap.put(item.getLabel(), item);
        }

        // Replaced even when empty, so failure reports name only the entries that passed the
        // filter.
        needUpdateNames = register;

        if (prioriyMap.isEmpty()) {
            HiAILog.e(TAG, "onlyDownloadRegister has nothing update");
            return;
        }

        IPluginQueryDetailCallback.Stub callback = new PluginDetailCallback(prioriyMap);
        PluginInstaller.getInstance().queryPluginDetailInfo(register, callback);
    }

    private void setProcessForeground(boolean isForeground) {
        try {
            HiAILog.i(TAG, "setProcessForeground isForeground: " + isForeground);
            // Passes this process's own id and a new Binder token. RemoteException and
            // SecurityException are logged and ignored, so downloads go ahead either way.
            int pid = android.os.Process.myPid();
            ActivityManagerEx.setProcessForeground(new Binder(), pid, isForeground);
        } catch (RemoteException e) {
            HiAILog.i(TAG, "setProcessForeground error");
        } catch (SecurityException e) {
            HiAILog.i(TAG, "SecurityException error");
        }
    }

    private void downloadModels(List<CloudPluginDetailInfo> detailInfoList, Map<String, PriorityConfig> pluginMap) {
        if (!isDetailInfoValid(detailInfoList)) {
            HiAILog.i(TAG, "check detail info error. ");
            finishJob();
            return;
        }
        HiAILog.i(TAG, "downloadModel, size = " + detailInfoList.size());
        for (CloudPluginDetailInfo info : detailInfoList) {
            ModelDownloadTask.ModelDownloadInfo modelInfo = new ModelDownloadTask.ModelDownloadInfo();
            String pluginName = info.getPluginName();
            modelInfo.setModelName(pluginName);
            modelInfo.setSize(info.getMediaSize());
            modelInfo.setUrl(info.getMediaUrl());
            modelInfo.setVersion(info.getVersionCode());
            modelInfo.setChecksum(info.getMediaSha256());
            if (SilentUpdateUtil2.isCarDevice()) {
                modelInfo.setNetworkPolicy(0);
            } else {
                modelInfo.setNetworkPolicy(1);
            }
            // Details are matched back to configs by cloud plugin name; with no matching config,
            // resId, sourceType and rules are left unset on modelInfo.
            PriorityConfig config = pluginMap.get(pluginName);
            if (config != null) {
                modelInfo.setResId(config.getLabel());
                modelInfo.setSourceType(config.getLevel());
                modelInfo.setResourceInfos(config.getRules());
            }
            long downloadStart = System.currentTimeMillis();
            // The stop flag is read under lock once per entry. Once it is set, the remaining
            // entries are skipped, and finishJob still runs after the loop.
            synchronized (lock) {
                if (stopped) {
                    break;
                }
            }
            startDownload(modelInfo, downloadStart);
        }
        finishJob();
    }

    /**
     * called to stop this task, finishes the job.
     */
    @Override
    public void stopTask() {
        // Ends the job through finishJob with the same car and non-car handling; it does not
        // change the stopped flag.
        HiAILog.i(TAG, "stopTask()");
        finishJob();
    }

    @Override
    public void run() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }

        // Checks run in this order: a car device needs the engine ready, any other device needs
        // auto update enabled, and both need isSelectOucSupported to hold. Each failed check
        // finishes the job.
        if (SilentUpdateUtil2.isCarDevice() && !AiEngineSettings.getInstance(context).isAiEngineReady()) {
            HiAILog.e(TAG, "car silent update switch is closed or has no plugin register, return");
            finishJob();
            return;
        }
        if (!SilentUpdateUtil2.isCarDevice()
            && !AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled()) {
            HiAILog.e(TAG, "onStartJob, smart learning switch is closed, return");
            finishJob();
            return;
        }

        HiAILog.i(TAG, "ModelSilentUpdateThread, start run");
        if (!CapabilityChecker.isSelectOucSupported()) {
            HiAILog.e(TAG, "ModelSilentUpdateThread, not support silent update");
            finishJob();
            return;
        }
        // A car device that passed the readiness check but has auto update off takes the
        // register-only path; every other case queries both model and Incidental entries.
        if (SilentUpdateUtil2.isCarDevice() && !AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled()) {
            onlyDownloadRegister();
        } else {
            checkNeedUpdate();
        }
    }
}
