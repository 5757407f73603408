/*
 * Compares the app's current split plugins with the snapshot saved in checkData.json and reacts to
 * the differences. checkPlugins calls loadCheckData first. That method clears the shared static
 * lists, builds localData from the package and plugin managers, and parses the stored file into
 * remoteData. The three check methods then read this state and append split ids to
 * needDownloadList and plugin names to errorPluginList. Their codes decide whether the app is
 * uninstalled, missing splits are installed, or the fresh snapshot replaces the stored one. Each
 * run ends with a maintenance report.
 */
package com.huawei.hiai.plugincheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.checkplugin.PluginCheckScheduler;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PluginChecker {
    private static final String TAG = "c";
    /**
     * Current device snapshot, rebuilt at the start of each checkPlugins call.
     */
    private static CheckData localData;
    /**
     * Snapshot parsed from checkData.json; when parsing throws, it keeps the value from the
     * previous run.
     */
    private static CheckData remoteData;
    /**
     * Split ids to install, gathered across all three checks of one run.
     */
    private static List<Integer> needDownloadList = new ArrayList();
    /**
     * Names of plugins flagged by any check; a name can appear once per check that flags it.
     */
    private static List<String> errorPluginList = new ArrayList();
    private static boolean enabled = true;

    private PluginChecker() {}

    /**
     * Synchronized because every check reads and writes the shared static lists and data.
     */
    public static synchronized void checkPlugins(boolean isNeedProcess) {
        if (!enabled) {
            return;
        }
        HiAILog.i(TAG, "Plugin Check start. isNeedProcess = " + isNeedProcess);
        long currentTimeMillis = System.currentTimeMillis();
        // Must come first: the checks read localData and remoteData and append to the lists this
        // call clears.
        loadCheckData();
        String checkMissingPlugins = checkMissingPlugins();
        String checkPluginSize = checkPluginSize();
        String checkUninstalledPlugins = checkUninstalledPlugins();
        // "0x80" means there is no usable split data, or every split is uninstalled; the app is
        // uninstalled only when isNeedProcess is true, and otherwise the case is only logged.
        if (checkMissingPlugins.equals("0x80") || checkPluginSize.equals("0x80") || checkUninstalledPlugins.equals("0x80")) {
            HiAILog.d(TAG, "need uninstall hiai");
            if (isNeedProcess) {
                PluginCheckScheduler.getInstance().uninstallApp("com.huawei.hiai");
            }
        }
        // This condition is independent of the one above, so one run can request both an uninstall
        // and an install.
        if (checkMissingPlugins.equals("0x21") || checkPluginSize.equals("0x22") || checkUninstalledPlugins.equals("0x23")) {
            if (needDownloadList == null) {
                HiAILog.e(TAG, "plugin need install but not get splitId");
            }
            if (isNeedProcess) {
                PluginCheckScheduler.getInstance().installPlugin(needDownloadList);
            }
        }
        List<String> resultCodes = new ArrayList<>();
        // Only a run where all three checks pass saves localData as the new baseline; the report
        // then carries the single code "0x00" instead of the three codes.
        if (checkMissingPlugins.equals("0x01") && checkPluginSize.equals("0x02") && checkUninstalledPlugins.equals("0x03")) {
            HiAILog.d(TAG, "update check data");
            FileUtil2.writeJsonFile(localData, "checkData.json");
            if (isNeedProcess) {
                PluginCheckScheduler.getInstance().checkAllPluginsLoaded();
                PluginCheckScheduler.getInstance().checkCaPluginLoaded();
            }
            resultCodes.add("0x00");
        } else {
            resultCodes.add(checkMissingPlugins);
            resultCodes.add(checkPluginSize);
            resultCodes.add(checkUninstalledPlugins);
        }
        reportPluginCheck(currentTimeMillis, System.currentTimeMillis(), resultCodes);
        logNeedDownloadList();
    }

    /**
     * Clearing here keeps ids and names from an earlier run out of this run's install request and
     * report.
     */
    private static void loadCheckData() {
        needDownloadList.clear();
        errorPluginList.clear();
        localData = buildCheckData();
        // On a first run the current snapshot is written and then read back, so the stored and
        // current plugin sets start out identical.
        if (!new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + "checkData.json").exists()) {
            FileUtil2.writeJsonFile(localData, "checkData.json");
            HiAILog.d(TAG, "json not find , create it.");
        }
        try {
            remoteData = GsonUtil.getGson().fromJson(FileUtil2.readFile("checkData.json"), new TypeToken<CheckData>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // A malformed file is deleted so that the next run recreates it from the current
            // snapshot.
            File file = new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + "checkData.json");
            HiAILog.d(TAG, "read checkData error ,delete status:" + file.delete());
        }
    }

    /**
     * Finds plugins that are in the stored snapshot but absent now. Returns "0x80" when there is
     * no local data or no split names, "0x21" when any stored plugin is gone, and "0x01"
     * otherwise. It parses checkData.json again rather than using remoteData.
     */
    public static String checkMissingPlugins() {
        boolean hasMissing = false;
        try {
            CheckData checkData = localData;
            if (checkData == null) {
                HiAILog.d(TAG, "init error, not find plugin");
                return "0x80";
            }
            if (checkData.getSplitNames() != null && localData.getSplitNames().length != 0) {
                Map<String, PluginInfo> plugins = localData.getPlugins();
                Map<String, PluginInfo> storedPlugins = new HashMap<>();
                CheckData storedData = GsonUtil.getGson().fromJson(FileUtil2.readFile("checkData.json"), new TypeToken<CheckData>() {
                }.getType());
                if (storedData != null) {
                    storedPlugins = storedData.getPlugins();
                }
                // For example, stored keys {a, b} and current keys {a} flag b, and b's stored
                // split ids are added to the install list.
                for (Map.Entry<String, PluginInfo> entry : storedPlugins.entrySet()) {
                    PluginInfo pluginInfo = storedPlugins.get(entry.getKey());
                    if (!plugins.containsKey(entry.getKey()) && pluginInfo != null) {
                        hasMissing = true;
                        addNeedDownload(pluginInfo.getSplitIds().keySet().stream().map(Integer::parseInt).collect(Collectors.toList()));
                        errorPluginList.add(pluginInfo.getPluginName());
                    }
                }
            } else {
                HiAILog.d(TAG, "not plugin - checkPluginNum");
                return "0x80";
            }
        } catch (JsonSyntaxException e) {
            // The result reflects only what was flagged before the exception.
            File file = new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + "checkData.json");
            HiAILog.d(TAG, "read checkData error ,delete status:" + file.delete());
        }
        return hasMissing ? "0x21" : "0x01";
    }

    /**
     * Flags current plugins whose APK is under 51200 bytes and that have a stored record; a small
     * plugin with no stored record is not flagged. A 40000-byte split with a stored record yields
     * "0x22", and all splits at or above the limit yield "0x02".
     */
    public static String checkPluginSize() {
        boolean allSizesValid = true;
        try {
            CheckData checkData = localData;
            if (checkData == null) {
                return "0x80";
            }
            if (checkData.getSplitNames() != null && localData.getSplitNames().length != 0) {
                Map<String, PluginInfo> plugins = localData.getPlugins();
                Map<String, PluginInfo> storedPlugins = new HashMap<>();
                CheckData storedData = remoteData;
                if (storedData != null) {
                    storedPlugins = storedData.getPlugins();
                }
                for (Map.Entry<String, PluginInfo> entry : plugins.entrySet()) {
                    long size = plugins.get(entry.getKey()).getSize();
                    PluginInfo pluginInfo = storedPlugins.get(entry.getKey());
                    if (size < 51200 && pluginInfo != null) {
                        addNeedDownload(pluginInfo.getSplitIds().keySet().stream().map(Integer::parseInt).collect(Collectors.toList()));
                        errorPluginList.add(pluginInfo.getPluginName());
                        allSizesValid = false;
                    }
                }
            } else {
                return "0x80";
            }
        } catch (JsonSyntaxException e) {
            File file = new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + "checkData.json");
            HiAILog.e(TAG, "read checkData error ,delete status:" + file.delete());
        }
        return allSizesValid ? "0x02" : "0x22";
    }

    /**
     * Flags current plugins whose installed version is "-1" and that have a stored record, which
     * gives "0x23"; if none are flagged the result is "0x03".
     */
    public static String checkUninstalledPlugins() {
        int uninstalledCount = 0;
        boolean hasUninstalled = false;
        try {
            CheckData checkData = localData;
            if (checkData == null) {
                return "0x80";
            }
            if (checkData.getSplitNames() != null && localData.getSplitNames().length != 0) {
                Map<String, PluginInfo> plugins = localData.getPlugins();
                Map<String, PluginInfo> storedPlugins = new HashMap<>();
                CheckData storedData = remoteData;
                if (storedData != null) {
                    storedPlugins = storedData.getPlugins();
                }
                Iterator<Map.Entry<String, PluginInfo>> it = plugins.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, PluginInfo> next = it.next();
                    PluginInfo pluginInfo = storedPlugins.get(next.getKey());
                    if (plugins.get(next.getKey()).getInstalledVersion().equals("-1") && pluginInfo != null) {
                        uninstalledCount++;
                        addNeedDownload(pluginInfo.getSplitIds().keySet().stream().map(Integer::parseInt).collect(Collectors.toList()));
                        errorPluginList.add(pluginInfo.getPluginName());
                        hasUninstalled = true;
                    }
                }
                // 所有分包插件均未安装
                if (localData.getSplitNames() == null || uninstalledCount == localData.getSplitNames().length) {
                    // Reached when the flagged count equals the number of split names: with three
                    // splits, three flagged gives "0x80", while one flagged gives "0x23".
                    return "0x80";
                }
            } else {
                return "0x80";
            }
        } catch (JsonSyntaxException e) {
            File file = new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + "checkData.json");
            HiAILog.d(TAG, "read checkData error ,delete status:" + file.delete());
        }
        return hasUninstalled ? "0x23" : "0x03";
    }

    /**
     * If the app's own package info is not found, an empty CheckData is returned; its split names
     * are empty, so every check returns "0x80".
     */
    private static CheckData buildCheckData() {
        Context context = AppContextHolder.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        try {
            CheckData checkData = new CheckData();
            checkData.setVersionName(packageManager.getPackageInfo(context.getPackageName(), 0).versionName);
            checkData.setSplitNames(applicationInfo.splitNames);
            checkData.setSplitSourceDirs(applicationInfo.splitSourceDirs);
            checkData.setPlugins(collectSplitPlugins());
            Map<String, com.huawei.hiai.plugin.info.PluginInfo> pluginInfos = PluginInfoManager.getInstance().getPluginInfos();
            Map<String, String> pluginIds = new HashMap<>();
            try {
                for (Map.Entry<String, com.huawei.hiai.plugin.info.PluginInfo> entry : pluginInfos.entrySet()) {
                    // Keys that are positive decimal integers are queried as ids and all other
                    // keys as split names; a version of -1 leaves that plugin out of the
                    // name-to-version map.
                    int version = Pattern.matches("^[1-9]\\d*$", entry.getKey())
                            ? PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(entry.getKey()))
                            : PluginManager2.getInstance().queryPluginVersionBySplit(entry.getKey());
                    if (version != -1) {
                        pluginIds.put(pluginInfos.get(entry.getKey()).getPluginName(), String.valueOf(version));
                    }
                }
            } catch (NumberFormatException e) {
                // A key too large for int makes parseInt throw, which ends the loop but keeps the
                // versions already collected.
                HiAILog.e(TAG, "getCheckData NumberFormatException");
            }
            checkData.setPluginIds(pluginIds);
            return checkData;
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "getCheckData NameNotFoundException");
            return new CheckData();
        }
    }

    /**
     * Split names and source dirs come from the app's own ApplicationInfo; with no splits the
     * plugin manager is never queried.
     */
    private static HashMap<String, PluginInfo> collectSplitPlugins() {
        ApplicationInfo applicationInfo = AppContextHolder.getAppContext().getApplicationInfo();
        String[] splitNames = applicationInfo.splitNames;
        HiAILog.d("splitNames", GsonUtil.getGson().toJson(splitNames));
        int count = splitNames == null ? 0 : splitNames.length;
        if (count == 0) {
            return new HashMap<>();
        }
        return collectPluginsFromLocal(splitNames, applicationInfo.splitSourceDirs, count);
    }

    /**
     * Pairs each split name, by index, with every plugin-info entry of that name, and reads the
     * size from splitSourceDirs at the same index, so both arrays must be in the same order and at
     * least count long.
     */
    private static HashMap<String, PluginInfo> collectPluginsFromLocal(String[] splitNames, String[] splitSourceDirs, int count) {
        Map<String, com.huawei.hiai.plugin.info.PluginInfo> pluginInfos = PluginInfoManager.getInstance().getPluginInfos();
        HashMap<String, PluginInfo> plugins = new HashMap<>();
        try {
            for (int index = 0; index < count; index++) {
                // One record per split; when several entries share the name, each adds its split
                // id to this same object.
                PluginInfo pluginInfo = new PluginInfo();
                for (Map.Entry<String, com.huawei.hiai.plugin.info.PluginInfo> entry : pluginInfos.entrySet()) {
                    if (pluginInfos.get(entry.getKey()).getPluginName().equals(splitNames[index])) {
                        pluginInfo.setPluginName(pluginInfos.get(entry.getKey()).getPluginName());
                        // As in buildCheckData, keys that are positive decimal integers are looked
                        // up by id, and all other keys by name. Only numeric keys are kept as split ids.
                        boolean isSplitId = Pattern.matches("^[1-9]\\d*$", entry.getKey());
                        // A -1 query result is stored as "-1", which checkUninstalledPlugins reads
                        // as not installed.
                        pluginInfo.setInstalledVersion(String.valueOf(isSplitId
                                ? PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(entry.getKey()))
                                : PluginManager2.getInstance().queryPluginVersionBySplit(entry.getKey())));
                        if (isSplitId) {
                            pluginInfo.addSplitId(entry.getKey());
                        }
                        pluginInfo.setSize(FileUtil2.getFileSize(splitSourceDirs[index]));
                        putPluginIfAbsent(plugins, splitNames, pluginInfo, index);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A parse failure ends the whole walk and returns the plugins gathered so far.
            HiAILog.e(TAG, "getPluginDataFromLocal NumberFormatException");
        }
        return plugins;
    }

    /**
     * Adds all the ids only if at least one is new: with [1, 2] already listed, adding [2, 3]
     * gives [1, 2, 2, 3], while adding [2] changes nothing.
     */
    private static void addNeedDownload(List<Integer> splitIds) {
        if (needDownloadList.containsAll(splitIds)) {
            return;
        }
        needDownloadList.addAll(splitIds);
    }

    private static void logNeedDownloadList() {
        if (needDownloadList == null) {
            HiAILog.e(TAG, "needDownloadList is null");
            return;
        }
        HiAILog.d(TAG, "needDownloadList: " + needDownloadList.toString());
    }

    /**
     * Sends event "060002" with the run times, device and version details, the checked and flagged
     * plugin names, the recorded versions and the result codes, in insertion order. The debug log
     * repeats the same values except the UDID. A NameNotFoundException while reading the app
     * version skips both the report and the log.
     */
    private static void reportPluginCheck(long startTime, long endTime, List<String> resultCodes) {
        Context context = AppContextHolder.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Names come from localData's plugin map, so a split with no matching plugin-info
            // entry is not listed.
            ArrayList checkPluginList = new ArrayList();
            CheckData checkData = localData;
            if (checkData != null) {
                for (Map.Entry<String, PluginInfo> entry : checkData.getPlugins().entrySet()) {
                    checkPluginList.add(entry.getValue().getPluginName());
                }
            }
            LinkedHashMap<String, String> reportData = new LinkedHashMap<>();
            reportData.put("startTime", String.valueOf(startTime));
            reportData.put("endTime", String.valueOf(endTime));
            reportData.put("district", String.valueOf(RegionUtil.getRegion()));
            reportData.put("aiengineVersion", packageManager.getPackageInfo(context.getPackageName(), 0).versionName);
            reportData.put("romVersion", DeviceUtil2.getDisplayId());
            reportData.put("romSize", FileUtil2.formatSize(FileUtil2.getRomSize()));
            reportData.put("udid", UdidUtil.getUdid());
            reportData.put("productName", SystemPropertiesUtil.getDeviceModel());
            reportData.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
            reportData.put("CheckPluginList", checkPluginList.toString());
            reportData.put("ErrorPluginList", errorPluginList.toString());
            CheckData checkData2 = localData;
            reportData.put("SplitVer", checkData2 == null ? "" : checkData2.getPluginIds().toString());
            reportData.put("resultCode", resultCodes.toString());
            DOriginInfo dOriginInfo = new DOriginInfo(reportData);
            ReportCoreManager.getInstance().onMaintenanceReport("060002", dOriginInfo);
            StringBuilder sb = new StringBuilder();
            sb.append("eventId is: 060002 startTime: ");
            sb.append(startTime);
            sb.append(" ");
            sb.append("endTime");
            sb.append(": ");
            sb.append(endTime);
            sb.append(" ");
            sb.append("district");
            sb.append(": ");
            sb.append(RegionUtil.getRegion());
            sb.append(" ");
            sb.append("aiengineVersion");
            sb.append(": ");
            sb.append(packageManager.getPackageInfo(context.getPackageName(), 0).versionName);
            sb.append(" ");
            sb.append("romVersion");
            sb.append(": ");
            sb.append(DeviceUtil2.getDisplayId());
            sb.append(" romSize: ");
            sb.append(FileUtil2.formatSize(FileUtil2.getRomSize()));
            sb.append(" ");
            sb.append("productName");
            sb.append(": ");
            sb.append(SystemPropertiesUtil.getDeviceModel());
            sb.append(" ");
            sb.append("huaweiDeviceType");
            sb.append(": ");
            sb.append(DeviceUtil2.getOsDeviceType());
            sb.append(" checkPluginList: ");
            sb.append(checkPluginList);
            sb.append(" ErrorPluginList: ");
            sb.append(errorPluginList.toString());
            sb.append(" SplitVer: ");
            CheckData checkData3 = localData;
            sb.append(checkData3 != null ? (Object) checkData3.getPluginIds() : "");
            sb.append(" ");
            sb.append("resultCode");
            sb.append(": ");
            sb.append(resultCodes);
            HiAILog.d(TAG, sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "pluginCheckRequestReport NameNotFoundException");
        }
    }

    /**
     * Keeps the first record stored for a split name and ignores later ones.
     */
    private static void putPluginIfAbsent(HashMap<String, PluginInfo> plugins, String[] splitNames, PluginInfo pluginInfo, int index) {
        if (plugins.containsKey(splitNames[index])) {
            return;
        }
        plugins.put(splitNames[index], pluginInfo);
    }
}
