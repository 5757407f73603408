/*
 * Tracks which remote callers wait on which plugin downloads, tells them the outcome and sends one
 * statistics report per finished plugin. registerPluginCallback keeps one requested id per plugin
 * name. It then adds a PluginDownloadState for each kept id to the caller's list in downloadStates
 * and registers the caller in that plugin's RemoteCallbackList. broadcastProgress forwards
 * progress codes to every caller of a plugin. broadcastResult marks the matching records, sends a
 * "6004" report built from device, version and caller data, and calls onResult for a caller once
 * all its records are done. setLocalVersion, setCloudVersion and setPluginSize take effect only if
 * called before the result broadcast they should appear in.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.plugincheck.PluginChecker;
import com.huawei.hiai.core.statistics.data.NetworkReport;
import com.huawei.hiai.R;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateController;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.ToastUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class PluginInstallManager {
    private static final String TAG = "y";

    /**
     * Static flag set by a successful download on a non-car device; onPluginUpdateFinished reads
     * it, calls handleScreenOff when set, and clears it.
     */
    private static boolean updatePluginSuccess = false;

    /**
     * One lock shared by broadcastProgress and broadcastResult, so only one
     * beginBroadcast/finishBroadcast pair runs at a time across all plugin lists.
     */
    private final Lock broadcastLock = new ReentrantLock();

    /**
     * Plugin id to the callbacks waiting on it; registerCallback creates an entry and
     * broadcastResult removes it after the result is sent.
     */
    private Map<Integer, RemoteCallbackList<ILoadPluginCallback>> callbackLists = new ConcurrentHashMap<>(16);
    /**
     * Per callback, one record per requested plugin; a callback that registers again appends to
     * its list, and the entry is dropped once finishInstallCallback finds every record downloaded.
     */
    private Map<ILoadPluginCallback, List<PluginDownloadState>> downloadStates = new ConcurrentHashMap<>(16);
    /**
     * Plugin names as keys, caller packages as values (shouldShowToast checks the values);
     * broadcastResult removes a plugin's entry, and getPendingPlugins hands out this live map, so
     * code elsewhere can add entries.
     */
    private Map<String, String> pendingPlugins = new ConcurrentHashMap<>(16);
    /**
     * Caller package per callback, written into each report as callPkg and dropped together with
     * the callback's records.
     */
    private Map<ILoadPluginCallback, String> callerPackages = new ConcurrentHashMap<>(16);

    /**
     * Static monitor used only by shouldShowToast while it counts a callback's records.
     */
    private static final Object syncLock = new Object();

    /**
     * Plain maps filled through setLocalVersion and setCloudVersion and consumed by
     * fillPluginVersions when the plugin's result is reported.
     */
    private Map<Integer, Integer> localVersions = new HashMap<>();
    private Map<Integer, Integer> cloudVersions = new HashMap<>();

    /**
     * Size for the next report; zero means none, and fillPluginVersions writes and resets it only
     * when a stored local version exists for the reported plugin.
     */
    private int pluginSize;

    /**
     * Holder class, so the instance is created on the first getInstance call by class
     * initialisation, without explicit locking.
     */
    private static final class SingletonHolder {
        static final PluginInstallManager INSTANCE = new PluginInstallManager();
    }

    public static PluginInstallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads the plugin id from signalLevel and the result from stateCode. With a stored local
     * version, cloudVersions takes the stored cloud value if present; otherwise it takes the
     * installed version queried now, if the result is 0 and that version differs; otherwise it
     * takes 0. Example: stored local 3, no cloud value, result 0, installed 4 gives localVersions
     * 3 and cloudVersions 4. Without a stored local version, both fields come from the current
     * install, with cloudVersions 0.
     */
    private void fillPluginVersions(NetworkReport networkReport, LinkedHashMap<String, String> report) {
        int pluginId = networkReport.getSignalLevel();
        int localVersion = PluginManager2.getInstance().queryPluginVersion(pluginId);
        int result = networkReport.getStateCode();
        String interfaceName = networkReport.getBssid();
        HiAILog.d(TAG, "setPluginVersion pluginId:" + pluginId + " result: " + result + " interfaceName: "
            + interfaceName + " localVersion: " + localVersion + " mLocalVersion:"
            + localVersions.get(pluginId) + " mCloudVersion:" + cloudVersions.get(pluginId));
        if (localVersions.get(pluginId) != null) {
            report.put("localVersions", String.valueOf(localVersions.get(pluginId)));
            if (cloudVersions.containsKey(pluginId)) {
                report.put("cloudVersions", String.valueOf(cloudVersions.get(pluginId)));
                // Consumed here, so a later report for the same plugin does not reuse this cloud
                // value.
                cloudVersions.remove(pluginId);
            } else if (result == 0 && localVersions.get(pluginId) != localVersion) {
                report.put("cloudVersions", String.valueOf(localVersion));
            } else {
                report.put("cloudVersions", String.valueOf(0));
            }
            if (pluginSize != 0) {
                report.put("pluginSize", String.valueOf(pluginSize));
                pluginSize = 0;
            }
            // Removing the stored value makes the next report for this plugin fall back to the
            // freshly queried version.
            localVersions.remove(pluginId);
        } else {
            report.put("localVersions", String.valueOf(localVersion));
            report.put("cloudVersions", String.valueOf(0));
        }
    }

    /**
     * Acts only after every record of this callback is downloaded. On failure the code, or 101 when
     * it is 0, goes to both onResult and onProgress, and the callback's state is then cleared.
     */
    private void finishInstallCallback(ILoadPluginCallback callback, int resultCode) {
        try {
            if (isDownloadCompleted(callback)) {
                if (isDownloadSuccess(callback)) {
                    // On success, stores false under a key that ends with the current app version
                    // name, so the flag is reset per version.
                    PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(),
                        "SP_HAS_RECEIVED_AWARENESS_BROADCAST" + AppUtil
                            .getVersionName(AppContextHolder.getAppContext()), false);
                    HiAILog.d(TAG, "notifyPluginInstallResult, onResult success");
                    callback.onResult(0);
                } else {
                    HiAILog.d(TAG, "notifyPluginInstallResult, onResult fail");
                    int failCode = resultCode != 0 ? resultCode : 101;
                    callback.onResult(failCode);
                    callback.onProgress(failCode);
                }
                // These run after success or failure alike; clearing callerPackages and
                // downloadStates lets the same callback start a new record list on its next
                // registration.
                PluginChecker.checkPlugins(true);
                callerPackages.remove(callback);
                downloadStates.remove(callback);
                PluginInfoManager.getInstance().mergePluginInfos();
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "notifyPluginInstallResult, RemoteException " + e.getMessage());
        }
    }

    /**
     * Reuses report fields: hotspotName is the caller package and bssid the plugin name. callState
     * is 0 when the caller is in the foreground, else 1. A nonzero state code becomes result 101
     * with the code in detailResult; for example, code 7 gives result 101 and detailResult 7.
     * runTime is the elapsed time set by markPluginDownloaded.
     */
    private void fillAppInfo(NetworkReport networkReport, LinkedHashMap<String, String> report) {
        Context context = AppContextHolder.getAppContext();

        report.put("aiengineVersion", AppUtil.getVersionName(context));
        report.put("networkType", networkReport.getNetworkType().toString());
        report.put("childEngineType", "ai engine");
        report.put("callPkg", networkReport.getHotspotName());
        report.put("callVersion", AppUtil.getVersionName(context, networkReport.getHotspotName()));
        if (AppUtil.isAppForeground(context, networkReport.getHotspotName())) {
            report.put("callState", String.valueOf(0));
        } else {
            report.put("callState", String.valueOf(1));
        }
        report.put("interface", networkReport.getBssid());
        if (networkReport.getStateCode() != 0) {
            report.put("result", String.valueOf(101));
            report.put("detailResult", String.valueOf(networkReport.getStateCode()));
        } else {
            report.put("result", String.valueOf(0));
        }
        report.put("batchSwitch", String.valueOf(networkReport.getBatchSwitch()));
        report.put("runTime", String.valueOf(networkReport.getTimestamp()));
        report.put("startTime", String.valueOf(networkReport.getStartTime()));
        report.put("endTime", String.valueOf(networkReport.getEndTime()));
    }

    /**
     * Builds a new LinkedHashMap so the device keys come first in the report, in the order they
     * are put.
     */
    private LinkedHashMap<String, String> buildDeviceInfo() {
        LinkedHashMap<String, String> report = new LinkedHashMap<>();

        report.put("district", String.valueOf(RegionUtil.isAvailable()));
        report.put("romVersion", DeviceUtil2.getDisplayId());
        report.put("udid", UdidUtil.getUdid());
        report.put("productName", SystemPropertiesUtil.getDeviceModel());
        report.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        report.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        report.put("isWifiConnected", String.valueOf(NetworkUtil.isWifiConnected(AppContextHolder.getAppContext())));
        report.put("isCellularNetwork", String.valueOf(NetworkUtil.isMobileConnected(AppContextHolder.getAppContext())));
        return report;
    }

    /**
     * A callback with no records counts as complete; records [downloaded, pending] give a count of
     * 1 and so false.
     */
    private boolean isDownloadCompleted(ILoadPluginCallback callback) {
        HiAILog.d(TAG, "isDownloadCompleted ");
        List<PluginDownloadState> downloadRecords = downloadStates.get(callback);
        if (downloadRecords == null || downloadRecords.isEmpty()) {
            return true;
        }
        long notDownloadedCount = downloadRecords.stream()
            .filter(record -> !record.isDownloaded())
            .count();
        HiAILog.d(TAG, "isNotDownloadCompleted  " + notDownloadedCount);
        return notDownloadedCount == 0;
    }

    /**
     * As with completion, an empty list counts as success; a single record marked unsuccessful
     * makes the whole callback fail, including records preset as failed by addDownloadRecord.
     */
    private boolean isDownloadSuccess(ILoadPluginCallback callback) {
        HiAILog.d(TAG, "isDownloadSuccess ");
        List<PluginDownloadState> downloadStateList = downloadStates.get(callback);
        if (downloadStateList == null || downloadStateList.isEmpty()) {
            return true;
        }
        long notSuccessCount = downloadStateList.stream()
            .filter(it -> !it.isDownloadSuccess())
            .count();
        HiAILog.d(TAG, "isNotDownloadSuccess  " + notSuccessCount);
        return notSuccessCount == 0;
    }

    /**
     * Stores the outcome on the record, then, on success, sends an install broadcast on car
     * devices or sets updatePluginSuccess on others. It then packs the report data into a
     * NetworkReport: stateCode is the result, hotspotName the caller package, bssid the plugin
     * name and signalLevel the plugin id.
     */
    private void markPluginDownloaded(int resultCode, int pluginId,
        ILoadPluginCallback callback, PluginDownloadState record) {
        HiAILog.d(TAG, "set downloaded plugin is " + record.getPluginId());
        record.setDownloaded(true);
        record.setDownloadSuccess(resultCode == 0);
        if (SilentUpdateUtil2.isCarDevice() && resultCode == 0) {
            SilentUpdateController.getInstance().sendInstallBroadcast(String.valueOf(pluginId));
        } else if (resultCode == 0) {
            updatePluginSuccess = true;
        }
        long endTime =  System.currentTimeMillis();
        long startTime = record.getStartTime();
        // batchSwitch is 1 when silent update is enabled, else 0.
        int batchSwitch = SilentConfigAnalyzer.getInstance().isSilentEnabled() ? 1 : 0;
        NetworkReport networkReport = new NetworkReport();
        networkReport.setStateCode(resultCode);
        networkReport.setHotspotName(callerPackages.get(callback));
        networkReport.setBssid(PluginInfoManager.getInstance().getPluginName(pluginId));
        networkReport.setSignalLevel(pluginId);
        // Elapsed milliseconds since addDownloadRecord stamped the record, e.g. start 1000 and end
        // 4500 give 3500.
        networkReport.setTimestamp(endTime - startTime);
        networkReport.setStartTime(startTime);
        networkReport.setEndTime(endTime);
        networkReport.setBatchSwitch(batchSwitch);
        reportInstallEvent(networkReport);
    }

    /**
     * Picks one of three cases by plugin name. With no name, the record is preset as downloaded
     * and failed, so it waits for nothing and makes the callback's final result a failure. A name
     * already in pendingPlugins means the record waits on a download already under way. Any other
     * name needs a fresh download.
     */
    private void addDownloadRecord(ILoadPluginCallback callback, String packageName, Integer pluginId) {
        PluginDownloadState record = new PluginDownloadState();
        record.setPluginId(pluginId);
        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        if (TextUtils.isEmpty(pluginName)) {
            record.setNeedDownload(false);
            record.setDownloaded(true);
            record.setDownloadSuccess(false);
        } else if (pendingPlugins.keySet().contains(pluginName)) {
            record.setNeedDownload(false);
        } else {
            record.setNeedDownload(true);
        }
        record.setStartTime(System.currentTimeMillis());
        // getOrDefault does not store the new list, so the put below is what keeps a callback's
        // first record.
        List<PluginDownloadState> downloadRecords = downloadStates.getOrDefault(callback, new ArrayList<>(10));
        downloadRecords.add(record);
        downloadStates.put(callback, downloadRecords);
        callerPackages.put(callback, packageName);
        // The callback is also added to this plugin's broadcast list, so broadcastResult for this
        // id reaches it.
        registerCallback(pluginId, callback);
    }

    /**
     * 仅当调用方为前台应用时才弹出Toast。
     *
     * @param packageName 包名
     */
    private void makeToastIfNecessary(String packageName) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "makeToastIfNecessary, context is null");
            return;
        }

        if (AppUtil.isAppForeground(context, packageName)) {
            HiAILog.d(TAG, "makeToastIfNecessary, " + packageName + " is foreground app");
            // Shows the localized "plugin updating" string from resources.
            ToastUtil.showToast(context, context.getString(R.string.plugin_updating));
        }
    }

    /**
     * True only when none of this callback's unfinished records needs a fresh download, at least
     * one unfinished record waits on a pending download, and the caller package is not among
     * pendingPlugins' values. Example: one unfinished record with needDownload false and a caller
     * absent from the values gives 0, 1 and true.
     */
    private boolean shouldShowToast(ILoadPluginCallback callback, String packageName) {
        synchronized (syncLock) {
            List<PluginDownloadState> downloadRecords = downloadStates.get(callback);
            long needDownloadPluginCount =
                downloadRecords.stream().filter(it -> it.isNeedDownload() && !it.isDownloaded()).count();
            long noNeedDownloadPluginCount = downloadRecords.stream()
                .filter(it -> !it.isNeedDownload() && !it.isDownloaded())
                .count();
            HiAILog.d(TAG, "In this request, " + needDownloadPluginCount
                + " plugins need to be downloaded, and " + noNeedDownloadPluginCount
                + " plugins do not need to be downloaded and the download is not complete.");
            return (needDownloadPluginCount == 0 && noNeedDownloadPluginCount > 0
                && !pendingPlugins.values().contains(packageName));
        }
    }

    /**
     * Catches RemoteException per callback, so one dead caller does not stop the broadcast loop
     * over the others.
     */
    private void notifyInstallProgress(ILoadPluginCallback callback, int resultCode) {
        if (callback == null) {
            HiAILog.e(TAG, "notifyPluginInstallProcess, callback is null");
            return;
        }
        try {
            HiAILog.i(TAG, "notifyPluginInstallProcess resultCode is" + resultCode);
            callback.onProgress(resultCode);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "notifyPluginInstallProcess, RemoteException " + e.getMessage());
        }
    }

    /**
     * Marks every record of this callback with the given plugin id, then lets
     * finishInstallCallback decide whether all of its plugins are done.
     */
    private void notifyDownloadResult(ILoadPluginCallback callback, int resultCode, int pluginId) {
        HiAILog.i(TAG, "notifyPluginInstallResult, resultCode " + resultCode + " callback is " + callback);
        if (callback == null) {
            HiAILog.e(TAG, "notifyPluginInstallResult, callback is null");
            return;
        }
        downloadStates.get(callback)
            .stream()
            .filter(it -> it.getPluginId() == pluginId)
            .forEach(record -> markPluginDownloaded(resultCode, pluginId, callback, record));
        finishInstallCallback(callback, resultCode);
    }

    /**
     * Fills keys in a fixed order: device info, then versions, then caller and timing data. The
     * LinkedHashMap keeps that order in the data sent under event id "6004".
     */
    private void reportInstallEvent(NetworkReport networkReport) {
        LinkedHashMap<String, String> report = new LinkedHashMap<>(buildDeviceInfo());

        fillPluginVersions(networkReport, report);
        fillAppInfo(networkReport, report);

        HiAILog.d(TAG, "eventId is: 6004" + " interface:" + report.get("interface")
            + " startTime: " + report.get("startTime") + " endTime: " + report.get("endTime")
            + " district: " + report.get("district") + " romVersion: " + report.get("romVersion")
            + " productName: " + report.get("productName") + " localVersion: " + report.get("localVersions")
            + " cloudVersions: " + report.get("cloudVersions")
            + " harmonyOsDeviceType: " + report.get("harmonyOsDeviceType")
            + " huaweiDeviceType: " + report.get("huaweiDeviceType")
            + " isWifiConnected: " + report.get("isWifiConnected")
            + " isCellularNetwork: " + report.get("isCellularNetwork")
            + " aiengineVersion: " + report.get("aiengineVersion")
            + " networkType: " + report.get("networkType")
            + " childEngineType: " + report.get("childEngineType")
            + " callPkg: " + report.get("callPkg") + " callVersion: " + report.get("callVersion")
            + " callState: " + report.get("callState") + " batchSwitch: " + report.get("batchSwitch")
            + " result: " + report.get("result"));
        if (report.containsKey("pluginSize")) {
            HiAILog.d(TAG, "pluginSize: " + report.get("pluginSize"));
        }
        DOriginInfo origin = new DOriginInfo(report);
        ReportCoreManager.getInstance().onOriginDataReport("6004", origin);
        HiAILog.d(TAG, "report ok");
    }

    /**
     * Reuses the plugin's existing list or creates one; the put stores a newly created list and
     * rewrites an existing one.
     */
    private void registerCallback(int pluginId, ILoadPluginCallback callback) {
        HiAILog.d(TAG, "registerCallback, pluginId " + pluginId);
        if (callback == null) {
            HiAILog.e(TAG, "registerCallback, callback is null");
            return;
        }
        RemoteCallbackList<ILoadPluginCallback> callbackList = callbackLists.get(pluginId);
        if (callbackList == null) {
            HiAILog.d(TAG, "registerCallback, callbackList is null");
            callbackList = new RemoteCallbackList<ILoadPluginCallback>();
        }
        callbackList.register(callback);
        callbackLists.put(pluginId, callbackList);
    }

    /**
     * Synchronized, so concurrent registrations do not interleave their record additions. A null
     * or empty id list returns without registering anything. Ids are made distinct, then ids with
     * no plugin name or with a name already kept are dropped. For example, ids [5, 5, 7], where 7
     * has the same name as 5, keep only 5. Records are added for the kept ids, and the toast check
     * follows.
     */
    public synchronized void registerPluginCallback(List<Integer> pluginIds,
        ILoadPluginCallback callback, String packageName) {
        HiAILog.d(TAG, "registerPluginCallback, callback " + callback);
        if (pluginIds == null || pluginIds.isEmpty()) {
            HiAILog.d(TAG, "pluginName is empty");
            return;
        }
        List<Integer> distinctPluginIds = pluginIds.stream().distinct().collect(Collectors.toList());

        // Filled inside the filter lambda; the first id seen for each name wins, which holds in
        // this sequential stream.
        Set<String> distinctPlugins = new HashSet<>(10);
        List<Integer> needAddedPluginList = distinctPluginIds.stream()
                .filter(k ->
                {
                    String pluginName = PluginInfoManager.getInstance().getPluginName(k);
                    if (TextUtils.isEmpty(pluginName)) {
                        return false;
                    }
                    if (!distinctPlugins.contains(pluginName)) {
                        distinctPlugins.add(pluginName);
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
        // If every id is dropped, nothing is registered and the callback is never told anything.
        if (needAddedPluginList.size() == 0) {
            HiAILog.d(TAG, "no plugin needs download");
            return;
        }

        needAddedPluginList.stream().forEach(
            pluginId -> addDownloadRecord(callback, packageName, pluginId));
        if (shouldShowToast(callback, packageName)) {
            makeToastIfNecessary(packageName);
        }
    }

    /**
     * Kept until the plugin's next result report, which uses and removes it only when a local
     * version is also stored.
     */
    public void setCloudVersion(int pluginId, int version) {
        cloudVersions.put(pluginId, version);
    }

    public void setLocalVersion(int pluginId, int version) {
        localVersions.put(pluginId, version);
    }

    /**
     * Not tied to a plugin id; the next report that has a stored local version takes it.
     */
    public void setPluginSize(int size) {
        pluginSize = size;
    }

    public void broadcastProgress(int pluginId, int resultCode) {
        HiAILog.i(TAG, "broadcastProcess, pluginId " + pluginId);
        broadcastLock.lock();
        try {
            RemoteCallbackList<ILoadPluginCallback> callbackList = callbackLists.get(pluginId);
            if (callbackList != null) {
                int count = callbackList.beginBroadcast();
                // RemoteCallbackList requires beginBroadcast and finishBroadcast in pairs; items
                // are read by index from last to first.
                for (int i = count - 1; i >= 0; i--) {
                    notifyInstallProgress(callbackList.getBroadcastItem(i), resultCode);
                }
                callbackList.finishBroadcast();
            } else {
                HiAILog.e(TAG, "broadcastProcess, pluginId " + pluginId + " callbackList is null");
            }
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "beginBroadcast called while already in a broadcast");
        } finally {
            broadcastLock.unlock();
        }
    }

    public void broadcastResult(int pluginId, int resultCode) {
        HiAILog.d(TAG, "broadcastResult, pluginId " + pluginId);
        // Clears the pending entry first, so a registration made after this result treats the
        // plugin as needing a fresh download.
        pendingPlugins.remove(PluginInfoManager.getInstance().getPluginName(pluginId));
        broadcastLock.lock();
        try {
            RemoteCallbackList<ILoadPluginCallback> callbackList = callbackLists.get(pluginId);
            if (callbackList != null) {
                int count = callbackList.beginBroadcast();
                for (int i = count - 1; i >= 0; i--) {
                    notifyDownloadResult(callbackList.getBroadcastItem(i), resultCode, pluginId);
                }
                callbackList.finishBroadcast();
                // Removing the list means later progress or results for this id reach no one until
                // a caller registers again.
                callbackLists.remove(pluginId);
            } else {
                HiAILog.e(TAG, "broadcastResult, pluginId " + pluginId + " callbackList is null");
            }
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "beginBroadcast called while already in a broadcast");
        } finally {
            broadcastLock.unlock();
        }
    }

    /**
     * Screen-off handling runs only if a download succeeded since the last call; the flag is
     * cleared either way.
     */
    public void onPluginUpdateFinished() {
        HiAILog.d(TAG, "isUpdatePluginSuccess: " + updatePluginSuccess);
        if (updatePluginSuccess) {
            SilentUpdateController.getInstance().handleScreenOff();
        }
        updatePluginSuccess = false;
    }

    /**
     * Returns the live concurrent map, not a copy, so changes through it affect toast decisions
     * and broadcastResult.
     */
    public Map<String, String> getPendingPlugins() {
        return pendingPlugins;
    }

    /**
     * Reports directly to one callback without any records. On failure it also resets the OUC
     * download strategy and sends progress code 101.
     */
    public void notifyInstallResult(ILoadPluginCallback callback, int resultCode) {
        HiAILog.i(TAG, "notifyPluginInstallResult, resultCode " + resultCode);
        if (callback == null) {
            HiAILog.e(TAG, "notifyPluginInstallResult, callback is null");
            return;
        }
        try {
            callback.onResult(resultCode);
            if (resultCode != 0) {
                PluginManager2.getInstance().resetOucDownloadStrategy();
                callback.onProgress(101);
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "notifyPluginInstallResult, RemoteException " + e.getMessage());
        }
    }

    /**
     * Per-plugin request state held in downloadStates. A new record starts as needing download,
     * not downloaded and not successful. addDownloadRecord adjusts these flags, and
     * markPluginDownloaded sets the final outcome.
     */
    public final class PluginDownloadState {
        private boolean downloaded = false;
        private boolean needDownload = true;
        private boolean downloadSuccess = false;
        private int pluginId;
        private long startTime;

        private int getPluginId() {
            return pluginId;
        }

        private void setPluginId(int pluginId) {
            this.pluginId = pluginId;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }

        private boolean isDownloadSuccess() {
            return downloadSuccess;
        }

        private void setDownloadSuccess(boolean downloadSuccess) {
            this.downloadSuccess = downloadSuccess;
        }

        private boolean isNeedDownload() {
            return needDownload;
        }

        private void setNeedDownload(boolean needDownload) {
            this.needDownload = needDownload;
        }

        private long getStartTime() {
            return startTime;
        }

        private void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
