/*
 * Runs silent plug-in updates for one priority level at a time and blocks the calling thread until
 * that level's batch ends or a timeout passes. updatePluginsByPriority keeps the records whose
 * level matches the mode, then updatePluginsInBatch takes one of two paths. One hands the batch to
 * a batch updater and waits on the caller's lock and condition. The other queries cloud plug-in
 * info, installs each matching plug-in in turn through PluginQueryCallback, and waits on the
 * manager's own lock until notifyUpdateDone. Results for each plug-in go into static maps, which
 * resetState replaces and populateUpdateParams copies into a report.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.JobInstallCallback;
import com.huawei.hiai.plugin.PluginCallback;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.plugin.silentupdate.jobservice.SilentUpdateState;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.KeyguardUtil;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.IPluginQueryCallback;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 1、batch management process;
 * 2、Listen to individual plug-in updates.
 */
public class SilentUpdateManager {
    private static final String TAG = "i0";

    /**
     * Lazily created singleton; getInstance is synchronized, so only one instance is ever built.
     */
    private static SilentUpdateManager instance;
    /**
     * Guards updateDone for the per-plug-in path; waitSingleUpdate waits on condition, and
     * PluginQueryCallback.notifyUpdateDone signals it.
     */
    private final Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    /**
     * Set under lock by notifyUpdateDone and read by waitSingleUpdate.
     */
    private boolean updateDone;
    /**
     * Set true by the install listener in startDownloadInstall when an install succeeds, and read
     * and cleared in notifyUpdateDone; it is static, so it is shared by every batch.
     */
    private static boolean updateSucceeded;
    private static long lastQueryTime;
    private static String currentPluginName;
    /**
     * Report maps keyed by ability id (the record's condition value). packageInfos also holds a
     * network type under the "HiAi" key. Code mutates these maps in place, then passes the same
     * object back to its setter.
     */
    private static Map<String, String> resultCodes = new HashMap();
    private static Map<String, String> errorMessages = new HashMap();
    private static Map<String, String> localVersions = new HashMap();
    private static Map<String, String> cloudVersions = new HashMap();
    private static Map<String, String> packageInfos = new HashMap();
    private static Map<String, String> pluginInfos = new HashMap();

    /**
     * get resource update manager instance.
     *
     * @return resource updater instance.
     */
    public static synchronized SilentUpdateManager getInstance() {
        if (instance == null) {
            instance = new SilentUpdateManager();
        }
        return instance;
    }

    private SilentUpdateManager() {
    }

    /**
     * reset all parameters, and set default extras.
     */
    public void resetState() {
        // Swaps in new empty maps rather than clearing them, so a map a report already holds keeps
        // its old contents.
        setLocalVersions(new HashMap<>());
        setCloudVersions(new HashMap<>());
        setPluginInfos(new HashMap<>());
        setResultCodes(new HashMap<>());
        setErrorMessages(new HashMap<>());
        setPackageInfos(new HashMap<>());
        ReportEventReporter.setExtras(new HashMap<>());
        ReportEventReporter.setDefaultExtras(new HashMap<>());
    }

    /**
     * populate parameters
     *
     * @param data report parameters
     */
    public void populateUpdateParams(PluginReportData data) {
        // Hands over the live static maps, not copies, so later updates before the next resetState
        // still show in this report.
        data.setLocalVersions(getLocalVersions());
        data.setCloudVersions(getCloudVersions());
        data.setPluginSources(getPluginInfos());
        data.setResultCode(getResultCodes());
        data.setErrorDetails(getErrorMessages());
        data.setNetworkType(getPackageInfos());
        data.setOucPluginSuccessList(ReportEventReporter.getDefaultExtras());
        data.setOucPluginFailList(ReportEventReporter.getExtras());
    }

    /**
     * Works out which network a plug-in may download over now: returns 5 for Wi-Fi, 3 for mobile
     * or hotspot, and -1 when neither the connection nor the flags match. It also records the
     * plug-in's package info in packageInfos as a side effect.
     */
    private static int resolveNetworkFlag(String abilityId) {
        Pair<Integer, String> packageAndAbilityId =
                PluginRequestManager.getInstance().getPluginNetworkFlag(abilityId);
        int abilityIdTemp = packageAndAbilityId.first;
        String packageInfo = packageAndAbilityId.second;
        HiAILog.e(TAG, "networkFlag=" + abilityIdTemp + ", packageInfo=" + packageInfo);
        Context context = AppContextHolder.getAppContext();
        AiEngineSettings aiEngineSettings = AiEngineSettings.getInstance(context);
        // With both settings switches on, Wi-Fi is added even when the plug-in's own flags lack
        // it; for example flags 1 become 1 | 4 = 5.
        if (aiEngineSettings.isAiEngineCenterOpen() && aiEngineSettings.isAutoUpdateModelEnabled()) {
            HiAILog.i(TAG, "smart learning switch and wifi auto update switch is open, wifi is allow");
            // add the Wi-Fi bit to the network flags
            abilityIdTemp = abilityIdTemp | 4;
        }
        // An empty package info is labelled "HiAI" only when the final flags allow Wi-Fi.
        if (packageInfo.equals("") && PluginRequestManager.hasWifiFlag(abilityIdTemp)) {
            packageInfo = "HiAI";
        }
        HiAILog.d(TAG, "abilityId=" + abilityIdTemp + ", packageInfo=" + packageInfo);
        packageInfos.put(abilityId, packageInfo);
        setPackageInfos(packageInfos);
        boolean isHotspotConnected = NetworkUtil.isHotSpotConnected(context);
        HiAILog.d(TAG, "isHotSpotConnected is" + isHotspotConnected);
        // A hotspot link is checked first and kept out of the Wi-Fi case, because on a hotspot the
        // device can also report Wi-Fi as connected; the next branch then treats a hotspot link as
        // mobile.
        if (!isHotspotConnected && NetworkUtil.isWifiConnected(context) &&
                PluginRequestManager.hasWifiFlag(abilityIdTemp)) {
            HiAILog.i(TAG, "wifi is connected, and wifi is in plugin's network flags.");
            return 5;
        }
        if ((NetworkUtil.isMobileConnected(context) || isHotspotConnected) &&
                PluginRequestManager.hasMobileFlag(abilityIdTemp)) {
            HiAILog.i(TAG, "mobile or hotspot is connected, and mobile is in plugin's network flags.");
            return 3;
        }
        // -1 is the value updateSinglePlugin treats as a network mismatch and fails with -1000.
        HiAILog.e(TAG, "system network type " + NetworkUtil.getNetworkType(context) +
                "is not in plugin's network flags " + abilityIdTemp);
        return -1;
    }

    /**
     * Blocks until notifyUpdateDone sets updateDone, but only on the per-plug-in query path; in
     * silent mode it returns at once, before the mode flags below are touched.
     */
    private void waitSingleUpdate(String mode, List<String> resourceNames) {
        if (SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            return;
        }
        lock.lock();
        try {
            // The timeout allows two minutes per plug-in and is capped at ten: 3 plug-ins give
            // 360000 ms, and 6 or more give 600000 ms. The multiplication is done in long because
            // of the 120000L literal.
            long remaining = TimeUnit.MILLISECONDS.toNanos(Math.min(600000L, resourceNames.size() * 120000L));
            // The loop re-checks updateDone after each wake-up, because awaitNanos can return
            // early; it carries the remaining time over, so the total wait never passes the limit.
            while (!updateDone && remaining > 0L) {
                remaining = condition.awaitNanos(remaining);
            }
            if (!updateDone) {
                HiAILog.e(TAG, "execute single plugin silent update timeout");
            }
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "Single plugin silent update, InterruptedException:" + e.getMessage());
        } finally {
            lock.unlock();
        }
        // Clears the charge or time-delay requirement set in updatePluginsInBatch once the batch
        // has ended or timed out.
        if ("medium".equals(mode)) {
            SilentUpdateState.getInstance().setChargeNeeded(false);
        }
        if ("high".equals(mode)) {
            SilentUpdateState.getInstance().setTimeDelayNeeded(false);
        }
    }

    /**
     * The lock and condition parameters shadow the manager's fields; they belong to the caller and
     * are used only through the UpdateWaiter, while this.lock is the manager's own.
     */
    private void updatePluginsInBatch(Map<String, PriorityConfig> responseMessagesMap, String mode,
                                               PluginCallback installCallback, Lock lock, Condition condition) {
        HiAILog.d(TAG, mode + ", valid map:" + responseMessagesMap.toString());
        List<String> resourceNames = new ArrayList<>();
        Map<String, PriorityConfig> pendingInfos = new HashMap<>();
        // Collects the labels to query or install and indexes each record by label;
        // PluginQueryCallback later removes entries from pendingInfos as it handles them.
        for (Map.Entry<String, PriorityConfig> entry : responseMessagesMap.entrySet()) {
            PriorityConfig value = entry.getValue();
            String resourceName = value.getLabel();
            resourceNames.add(resourceName);
            pendingInfos.put(resourceName, value);
        }
        // Only "medium" and "high" modes set a state flag; any other mode leaves SilentUpdateState
        // as it is.
        if ("medium".equals(mode)) {
            SilentUpdateState.getInstance().setChargeNeeded(true);
        }
        if ("high".equals(mode)) {
            SilentUpdateState.getInstance().setTimeDelayNeeded(true);
        }
        // The waiter's first field receives the mode, which startDownloadInstall later receives as
        // the priority to record the task under.
        UpdateWaiter waiter = new UpdateWaiter(mode, lock, condition);
        Context context = AppContextHolder.getAppContext();
        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType == ConnectivityManager.TYPE_WIFI && NetworkUtil.isHotSpotConnected(context)) {
            // 2 is reported for Wi-Fi while a hotspot is connected.
            networkType = 2;
        }
        // Stores the current network type under the fixed "HiAi" key next to the per-ability
        // entries.
        packageInfos.put("HiAi", String.valueOf(networkType));
        setPackageInfos(packageInfos);
        // Silent mode runs the whole batch through PluginBatchUpdater; otherwise each plug-in's
        // cloud info is queried and it is installed one by one.
        if (SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            // The waiter's lock is held from the batch's start to the wait, so a batch that ends at
            // once cannot signal before the wait begins.
            lock.lock();
            try {
                dispatchInstallCallback(installCallback, mode, waiter);
                // waitBatchUpdate locks this same lock again while it is already held here, so the
                // caller's Lock must be reentrant.
                waitBatchUpdate(waiter, resourceNames);
            } finally {
                lock.unlock();
            }
        } else {
            PluginQueryCallback queryCallback = new PluginQueryCallback(resourceNames, installCallback,
                    pendingInfos, waiter);
            // Uses the manager's lock, not the caller's, because updateDone is guarded by
            // this.lock.
            this.lock.lock();
            try {
                // Reset before the query starts, so a callback that finishes before
                // waitSingleUpdate runs still leaves updateDone true and the wait returns at once.
                updateDone = false;
            } finally {
                this.lock.unlock();
            }
            PluginInstaller.getInstance()
                    .queryPluginBasicInfo(resourceNames, queryCallback);
        }
        // Reached on both paths; in silent mode it returns without waiting, because
        // waitBatchUpdate has already waited.
        waitSingleUpdate(mode, resourceNames);
    }

    private void dispatchInstallCallback(PluginCallback installCallback, String mode, UpdateWaiter waiter) {
        // Only a JobInstallCallback can start a batch; any other callback type is logged and no
        // batch update begins.
        if (installCallback instanceof JobInstallCallback) {
            PluginBatchUpdater.getInstance()
                    .startBatchUpdate(mode, (JobInstallCallback) installCallback, waiter);
        } else {
            HiAILog.e(TAG, "silent batch update plugin install callback error!");
        }
    }

    /**
     * Waits once on the waiter's condition with the same per-plug-in timeout as waitSingleUpdate,
     * for example 240000 ms for two plug-ins. await returning false means the time ran out.
     */
    private void waitBatchUpdate(UpdateWaiter update, List<String> resourceNames) {
        if (update.isReady()) {
            Lock waiterLock = update.getLock();
            Condition waiterCondition = update.getCondition();
            waiterLock.lock();
            try {
                // A single await with no state check, so any signal or early wake-up ends the
                // wait.
                if (!waiterCondition.await(Math.min(600000L, resourceNames.size() * 120000L),
                        TimeUnit.MILLISECONDS)) {
                    HiAILog.e(TAG, "batch plugin silent update timeout");
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "batch plugin silent update, InterruptedException:" + e.getMessage());
            } finally {
                waiterLock.unlock();
            }
        }
    }

    /**
     * Wait for the processing results of plug-in updates in each priority
     */
    public static class UpdateWaiter {
        /**
         * Starts true. updateSinglePlugin sets it false when it ends a plug-in without starting an
         * install, so awaitCallbackResult skips its wait, and awaitCallbackResult sets it back to
         * true afterwards.
         */
        private boolean ready = true;
        /**
         * Holds whatever string the constructor gets; updatePluginsInBatch passes the mode.
         */
        private String resourceName;
        private final Lock lock;
        private Condition condition;

        public Condition getCondition() {
            return condition;
        }

        public Lock getLock() {
            return lock;
        }

        public String getResourceName() {
            return resourceName;
        }

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        private UpdateWaiter(String resourceName, Lock lock, Condition condition) {
            this.resourceName = resourceName;
            this.lock = lock;
            this.condition = condition;
        }
    }

    public static Map<String, String> getLocalVersions() {
        return localVersions;
    }

    /**
     * Each setter replaces the static reference, so code that kept the old map goes on writing to
     * a map that reports no longer see.
     */
    public static void setLocalVersions(Map<String, String> versions) {
        localVersions = versions;
    }

    public static Map<String, String> getCloudVersions() {
        return cloudVersions;
    }

    public static void setCloudVersions(Map<String, String> versions) {
        cloudVersions = versions;
    }

    public static Map<String, String> getPackageInfos() {
        return packageInfos;
    }

    public static void setPackageInfos(Map<String, String> packageInfo) {
        packageInfos = packageInfo;
    }

    public static Map<String, String> getPluginInfos() {
        return pluginInfos;
    }

    public static void setPluginInfos(Map<String, String> pluginInfo) {
        pluginInfos = pluginInfo;
    }

    public static String getCurrentPluginName() {
        return currentPluginName;
    }

    public static void setCurrentPluginName(String pluginName) {
        currentPluginName = pluginName;
    }

    public static Map<String, String> getResultCodes() {
        return resultCodes;
    }

    public static void setResultCodes(Map<String, String> codes) {
        resultCodes = codes;
    }

    public static Map<String, String> getErrorMessages() {
        return errorMessages;
    }

    public static void setErrorMessages(Map<String, String> messages) {
        errorMessages = messages;
    }

    public static long getLastQueryTime() {
        return lastQueryTime;
    }

    public static void setLastQueryTime(long queryTime) {
        lastQueryTime = queryTime;
    }

    /**
     * check whether silent updates are allowed: not while the user has not authenticated since boot,
     * unless on a condition device
     */
    public static boolean isUpdateAllowed() {
        Context context = AppContextHolder.getAppContext();
        // Blocks updates while the secure keyguard has not been unlocked since boot, unless
        // ProductTypeUtil reports a condition device.
        if (KeyguardUtil.isKeyguardSecureAfterBoot(context) && !ProductTypeUtil.isConditionDevice()) {
            HiAILog.w(TAG, "PluginUpdateJobService: user has not authenticated since boot, return");
            return false;
        }
        return true;
    }

    /**
     * Compares the installed and cloud versions of one plug-in, records both and a result code,
     * and either ends the plug-in early with a failure or starts its download and install.
     */
    private static void updateSinglePlugin(PriorityConfig innerData, CloudPluginInfo cloudPluginInfo,
                                           int networkFlag, UpdateWaiter waiter, PluginCallback installCallback) {
        // Stays -1 when the id can't be parsed, so the version check below sees -1 as the local
        // version.
        int localVersion = -1;
        String resourceId = innerData.getCondition();
        try {
            // A positive decimal with no leading zero, such as "123", is looked up as an int id;
            // forms such as "0123" or "a_b" go to the split lookup. A value too large for int,
            // such as "99999999999", throws NumberFormatException, which is caught.
            if (Pattern.matches("^[1-9]\\d*$", resourceId)) {
                localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(resourceId));
            } else {
                localVersion = PluginManager2.getInstance().queryPluginVersionBySplit(resourceId);
            }
        } catch (NumberFormatException e) {
            HiAILog.d(TAG, "NumberFormatException: " + e.getMessage());
        }
        HiAILog.d(TAG, "localVersion: " + localVersion
                + ", cloudVersion: " + cloudPluginInfo.getVersionCode());
        localVersions.put(resourceId, String.valueOf(localVersion));
        cloudVersions.put(resourceId, String.valueOf(cloudPluginInfo.getVersionCode()));
        setLocalVersions(localVersions);
        setCloudVersions(cloudVersions);
        String resourceName = innerData.getLabel();
        // When no update is needed, it reports -4, records result code "0", and clears ready so
        // the caller doesn't wait for an install that never started.
        if (!IncidentalUpdateManager.isUpdateNeeded(resourceId, resourceName, localVersion,
                cloudPluginInfo.getVersionCode())) {
            HiAILog.i(TAG, "onResult, local plugin is not installed or is already up to date");
            installCallback.onFailure(-4,
                    "fail to find valid resourceName:" + resourceName);
            resultCodes.put(resourceId, "0");
            setResultCodes(resultCodes);
            waiter.setReady(false);
            HiAILog.d(TAG, "resultCode " + resultCodes);
            return;
        }
        // "1" marks a plug-in that needs an update, whether or not the network check below then
        // lets it go ahead.
        resultCodes.put(resourceId, "1");
        setResultCodes(resultCodes);
        HiAILog.d(TAG, "resultCode " + resultCodes);
        // A -1 from resolveNetworkFlag fails the plug-in with -1000 before any download starts.
        if (networkFlag == -1) {
            installCallback.onFailure(-1000,
                    "system network not match abilityId's network");
            waiter.setReady(false);
            return;
        }
        // Installs this one plug-in alone; the waiter's stored mode becomes the task's priority.
        SilentUpdateManager.getInstance().startDownloadInstall(Collections.singletonList(resourceName),
                waiter.getResourceName(), resourceId, networkFlag, installCallback);
    }

    /**
     * Trigger silent update according to plug-in update type
     *
     * @param records plug-in updated response message list
     * @param mode plug-in update type
     * @param installCallback callback of a single plug-in update result
     * @param lock lock
     * @param condition condition
     */
    public synchronized void updatePluginsByPriority(List<PriorityConfig> records, String mode,
                                                            PluginCallback installCallback,
                                                            Lock lock, Condition condition) {
        HiAILog.d(TAG, "Download plugins in loop." + mode + " thread called.");
        // A null or empty list returns before any state flag or waiter is set up.
        if (records == null || records.size() == 0) {
            HiAILog.d(TAG, "SinglePluginSilentUpdate, response message list is empty.");
            return;
        }
        Map<String, PriorityConfig> validMap = new HashMap<>();
        for (int index = 0; index < records.size(); index++) {
            PriorityConfig priorityConfig = records.get(index);
            // Records whose level contains the mode are kept and keyed by label, so a later record
            // with the same label replaces an earlier one.
            if (priorityConfig.getLevel().contains(mode)) {
                validMap.put(priorityConfig.getLabel(), priorityConfig);
            }
        }
        if (validMap.isEmpty()) {
            HiAILog.d(TAG, mode + " list is empty. Stop update.");
            return;
        }
        updatePluginsInBatch(validMap, mode, installCallback, lock, condition);
    }

    /**
     * Execute silent plug-in installation after requesting cloud
     * @param labelList the plugin name array
     * @param priority update priority the task is recorded under
     * @param abilityId ability id of the plug-in
     * @param networkFlag network type allowed for the download
     * @param installCallback callback of the update result
     */
    public void startDownloadInstall(List<String> labelList, String priority, String abilityId,
                                     int networkFlag, PluginCallback installCallback) {
        HiAILog.d(TAG, "startDownloadInstall called");
        // An empty or null list returns without calling installCallback.
        if (labelList == null || labelList.isEmpty()) {
            HiAILog.d(TAG, "resourceNames is empty.");
            return;
        }
        int taskId = PluginInstaller.getInstance()
                .startPluginInstall(labelList, networkFlag,
                        new IPluginUpdateStateListener.Stub() {
                            @Override
                            public void onProgress(int taskId, int percent) throws RemoteException {
                                HiAILog.d(TAG, "startInstall:" + labelList.toString() + ", progress:" + percent);
                            }

                            @Override
                            public void onStatus(int taskId, int result, String health) throws RemoteException {
                                // A negative result is a failure passed straight to the callback,
                                // 0 is success, and a positive value is an in-progress status that
                                // is only logged.
                                if (result < 0) {
                                    HiAILog.i(TAG, "startInstall, update failed:" + labelList.toString());
                                    installCallback.onFailure(result, health);
                                } else if (result == 0) {
                                    HiAILog.i(TAG, "startInstall, update success:" + labelList.toString());
                                    // Lets notifyUpdateDone know at least one install succeeded in
                                    // this batch.
                                    updateSucceeded = true;
                                    PushResponseCache.getInstance().updateMessageStatusMap(labelList, priority);
                                    // After success, the plug-in's pending-install entry and its
                                    // stored message are removed, so it is not picked up again.
                                    boolean needRemoved = SilentUpdateUtil2.removeNeedInstall(abilityId);
                                    List<String> abilityIds = new ArrayList<>();
                                    abilityIds.add(abilityId);
                                    PluginSilentUpdater.getInstance().deleteOucMessage(abilityIds);
                                    HiAILog.i(TAG, "startInstall, update success:" + labelList.toString()
                                        + ",abilityId=" + abilityId + ",hasRemoved=" + needRemoved);
                                    installCallback.onSuccess();
                                    // Resets a flag stored per app version, since the key includes
                                    // the current version name.
                                    PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(),
                                            "SP_HAS_RECEIVED_AWARENESS_BROADCAST" +
                                                    AppUtil.getVersionName(AppContextHolder.getAppContext()), false);
                                } else {
                                    HiAILog.d(TAG, "startInstall:" + labelList + ", status:" + result);
                                }
                            }
                        });
        // Called once startPluginInstall returns, which may be after status callbacks have already
        // come in.
        VehicleSilentUpdateUtil.getInstance().recordTaskId(taskId, priority);
    }

    /**
     * filter the list according to the priority
     */
    public List<String> filterByPriority(List<PriorityConfig> list, String priority) {
        // An identity check that matches only the shared Collections.EMPTY_LIST instance; other
        // empty lists pass through the stream and also give an empty result.
        if (list == Collections.EMPTY_LIST) {
            HiAILog.d(TAG, "responseMessage list or priority is empty.");
            return Collections.emptyList();
        }
        return list.stream()
                .filter((item) -> {
                    // Checks whether the level contains the requested priority.
                    if (item.getLevel() != null) {
                        return item.getLevel().contains(priority);
                    } else {
                        // An item with a null level is changed to "low" in place and left out of
                        // this call, so a later call with "low" will include it.
                        item.setLevel("low");
                        return false;
                    }
                })
                .map(PriorityConfig::getLabel)
                .collect(Collectors.toList());
    }

    /**
     * Load the response message file to resource updater.
     *
     * @param context context
     * @return parsed resource list, empty if the file is missing or cannot be parsed.
     */
    public List<ResourceInfo2> loadResponseMessages(Context context) {
        // The shared immutable empty list is returned when the file is missing, can't be read or
        // fails to parse.
        List<ResourceInfo2> list = Collections.EMPTY_LIST;
        Context appContext = AppContextHolder.getAppContext();
        // Existence is checked through the app context's files directory, but the file is opened
        // through the context passed in.
        File target = new File(appContext.getFilesDir() + "/ResponseMessage.json");
        if (!target.exists()) {
            HiAILog.d(TAG, "Response message file doesn't exist.");
            return list;
        }
        String json = "";
        try (FileInputStream fileInputStream = context.openFileInput("ResponseMessage.json")) {
            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
            HiAILog.d(TAG, "handleStartMessage: " + json);
        } catch (IOException e) {
            HiAILog.d(TAG, "Fail to open response message file." + e.getMessage());
        }
        // An empty string after a read failure skips parsing, so the empty default is returned.
        if (!TextUtils.isEmpty(json)) {
            HiAILog.d(TAG, "Parse ResponseMessage json file with Gson.");
            try {
                // The raw List cast is unchecked; Gson builds the elements from the TypeToken,
                // which names ResourceInfo2.
                list = (List)GsonUtil.getGson().fromJson(json, new TypeToken<List<ResourceInfo2>>() {}.getType());
            } catch (JsonSyntaxException e) {
                HiAILog.e(TAG, "gson has JsonSyntaxException");
            } catch (JsonParseException e) {
                HiAILog.e(TAG, "gson has JsonParseException");
            }
        }
        return list;
    }

    /**
     * Gets the cloud query result, installs the matched plug-ins one at a time, fails the rest,
     * and then releases waitSingleUpdate through notifyUpdateDone.
     */
    private class PluginQueryCallback extends IPluginQueryCallback.Stub {
        private List<String> resourceNames;
        private PluginCallback callback;
        private Map<String, PriorityConfig> pendingInfos;
        private UpdateWaiter waiter;

        private PluginQueryCallback(List<String> resourceNames, PluginCallback callback,
                                    Map<String, PriorityConfig> pendingInfos, UpdateWaiter waiter) {
            this.resourceNames = resourceNames;
            this.callback = callback;
            this.pendingInfos = pendingInfos;
            this.waiter = waiter;
        }

        /**
         * Called while the waiter's lock is already held from onResult, so this second lock call
         * relies on the lock being reentrant. It waits up to 120000 ms for the current plug-in's
         * install.
         */
        private void awaitCallbackResult() {
            if (waiter.isReady()) {
                Lock waiterLock = waiter.getLock();
                Condition waiterCondition = waiter.getCondition();
                waiterLock.lock();
                try {
                    if (!waiterCondition.await(120000L, TimeUnit.MILLISECONDS)) {
                        HiAILog.e(TAG, "execute single plugin silent update timeout");
                    }
                } catch (InterruptedException e) {
                    HiAILog.e(TAG, "Single plugin silent update, InterruptedException:" + e.getMessage());
                } finally {
                    waiterLock.unlock();
                }
            }
            // Resets ready to true whether it waited or skipped the wait, so the next plug-in
            // starts from the default.
            waiter.setReady(true);
        }

        private void notifyUpdateDone() {
            // Sets updateDone under the manager's lock, so a waitSingleUpdate that is about to
            // check it cannot miss the signal.
            lock.lock();
            try {
                updateDone = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
            HiAILog.d(TAG, "isUpdatePluginSuccess: " + updateSucceeded);
            // Calls handleScreenOff only after a batch in which at least one install succeeded,
            // then clears the flag for the next batch.
            if (updateSucceeded) {
                SilentUpdateController.getInstance().handleScreenOff();
                updateSucceeded = false;
            }
        }

        @Override
        public void onResult(int resultCode, List<CloudPluginInfo> cloudPluginInfoList) throws RemoteException {
            HiAILog.i(TAG, "queryPluginBasicInfoByName, onResult called");
            // With no cloud info, every pending plug-in fails with -1. Its scene is recorded as
            // the source, and resolveNetworkFlag is called only to record package info; its return
            // value is not used.
            if (cloudPluginInfoList == null || cloudPluginInfoList.isEmpty()) {
                HiAILog.e(TAG, "onResult, invalid cloudPluginInfoList");
                for (String resourceName : resourceNames) {
                    PriorityConfig records = pendingInfos.get(resourceName);
                    String abilityId = records.getCondition();
                    setCurrentPluginName(abilityId);
                    SilentUpdateManager.resolveNetworkFlag(abilityId);
                    pluginInfos.put(abilityId, records.getScene());
                    callback.onFailure(-1,
                            "fail to find valid resourceName:" + resourceName);
                }
                setPluginInfos(pluginInfos);
                notifyUpdateDone();
                return;
            } else {
                // Plug-ins are handled in the order the cloud list gives them, and each one
                // finishes or times out before the next starts.
                for (CloudPluginInfo cloudPluginInfo : cloudPluginInfoList) {
                    String resourceName = cloudPluginInfo.getPluginName();
                    if (pendingInfos.containsKey(resourceName)) {
                        PriorityConfig innerData = pendingInfos.get(resourceName);
                        setLastQueryTime(System.currentTimeMillis());
                        String resourceId = innerData.getCondition();
                        setCurrentPluginName(resourceId);
                        pluginInfos.put(resourceId, innerData.getLabel());
                        // The flag is computed before the waiter's lock is taken, so the network
                        // checks don't run while it is held.
                        int networkFlag = SilentUpdateManager.resolveNetworkFlag(resourceId);
                        // The waiter's lock is held from the install's start to the wait, so an
                        // install that ends at once cannot signal before the wait begins.
                        waiter.getLock().lock();
                        try {
                            SilentUpdateManager.updateSinglePlugin(innerData, cloudPluginInfo, networkFlag,
                                    waiter, callback);
                            awaitCallbackResult();
                        } finally {
                            waiter.getLock().unlock();
                        }
                        // Removing the handled name leaves only plug-ins the cloud didn't return;
                        // a name that comes back twice is handled only the first time.
                        pendingInfos.remove(resourceName);
                    } else {
                        // Cloud entries for names that weren't requested are logged and skipped.
                        HiAILog.e(TAG, "onResult, OUC callback unknown data");
                    }
                }
                // Plug-ins the cloud did not return fail with -1, recorded the same way as in the
                // empty-list case.
                if (pendingInfos.size() != 0) {
                    for (Map.Entry<String, PriorityConfig> entry : pendingInfos.entrySet()) {
                        PriorityConfig innerData = entry.getValue();
                        String abilityId = innerData.getCondition();
                        setCurrentPluginName(abilityId);
                        SilentUpdateManager.resolveNetworkFlag(abilityId);
                        pluginInfos.put(abilityId, innerData.getScene());
                        callback.onFailure(-1,
                                "fail to find valid resourceName:" + innerData.getLabel());
                    }
                }
                setPluginInfos(pluginInfos);
                // Sent only after every plug-in has been tried, so waitSingleUpdate blocks through
                // all the installs, within its own overall timeout.
                notifyUpdateDone();
            }
        }

        @Override
        public void onStatus(int taskId, int result, String health) throws RemoteException {
            // Only a failed status ends in notifyUpdateDone; otherwise onResult releases
            // waitSingleUpdate.
            if (result == 0) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query success");
            } else if (result < 0) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query failed");
                // A failed query marks every plug-in still pending with "ouc_query_fail" and the
                // health string, but the callback gets a single failure for the whole batch.
                for (Map.Entry<String, PriorityConfig> entry : pendingInfos.entrySet()) {
                    PriorityConfig records = entry.getValue();
                    String abilityId = records.getCondition();
                    resultCodes.put(abilityId, "ouc_query_fail");
                    errorMessages.put(abilityId, health);
                }
                setResultCodes(resultCodes);
                HiAILog.d(TAG, "resultCode " + resultCodes);
                setErrorMessages(errorMessages);
                callback.onFailure(result, health);
                notifyUpdateDone();
            } else {
                HiAILog.d(TAG, "queryPluginBasicInfoByName, status:" + result);
            }
        }
    }
}
