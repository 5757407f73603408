/*
 * Checks on a background thread whether installed plugins named by cached update response messages
 * have any loaded binder, and records those with none for reinstall. run() first builds a check
 * list of plugin names by matching installed splits against the responses. It then groups
 * PluginInfo entries by plugin name, filtered by mode, and marks each name whose whole group is
 * unloaded. It writes the pluginKey-to-name map to a mode-specific file and sends a maintenance
 * report. Each early exit in the helpers calls jobFinished itself, so run() only logs on those
 * paths.
 */
package com.huawei.hiai.plugin.checkplugin;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.info.PluginInfo;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.plugin.update.silent.SilentUpdateManager;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoadedPluginCheckTask extends Thread {
    /**
     * True selects awareness-only mode and false checks every other plugin name. The flag picks
     * the group filter, the output file, and whether an uninstall may follow.
     */
    private boolean checkContextAwareness;
    private JobParameters jobParameters;
    private JobService jobService;
    /**
     * Set at the start of run() and reported as startTime.
     */
    private long startTime = 0;

    public LoadedPluginCheckTask(JobService jobService, JobParameters param, boolean isContextAwareness) {
        // A random UUID serves as the thread name.
        super(UUID.randomUUID().toString());
        this.jobService = jobService;
        this.jobParameters = param;
        this.checkContextAwareness = isContextAwareness;
    }

    /**
     * A plugin name counts as failed only when no member of its group has a loaded binder; then
     * every member's pluginKey is mapped to the name in needDownload. For a group with keys 5 and
     * 6, a loaded 6 records nothing, while neither loaded records both 5 and 6. The keys are set
     * in getPluginInfoMap, which must run first.
     */
    private void recordFailedPlugin(List<PluginInfo> pluginGroup, String pluginName, HashMap<String, String> needDownload) {
        boolean isAnyLoaded = false;
        for (PluginInfo tmpInfo : pluginGroup) {
            if (PluginManager2.getInstance().isPluginBinderLoaded(parsePluginId(tmpInfo.getPluginKey()))) {
                isAnyLoaded = true;
                continue;
            }
            HiAILog.d("LoadedPluginCheckTask", "one Fail pluginName=" + pluginName + ",tmpInfo.getPluginId()=" + tmpInfo.getPluginKey() + ",binderName=" + tmpInfo.getBinderName());
        }
        if (!isAnyLoaded) {
            HiAILog.i("LoadedPluginCheckTask", "total fail pluginName=" + pluginName);
            for (PluginInfo splitInfo : pluginGroup) {
                needDownload.put(splitInfo.getPluginKey(), pluginName);
            }
        }
    }

    /**
     * A checked name with no group in this mode is only logged. A name listed twice is checked
     * twice, which leaves needDownload unchanged because put replaces equal keys.
     */
    private void checkPluginGroups(List<String> checkList, Map<String, List<PluginInfo>> sortByPluginName, HashMap<String, String> needDownload) {
        for (String pluginName : checkList) {
            List<PluginInfo> pluginGroup = sortByPluginName.get(pluginName);
            if (pluginGroup == null || pluginGroup.size() == 0) {
                HiAILog.e("LoadedPluginCheckTask", "mIsCheckContextAwareness=" + this.checkContextAwareness + ",pluginName: " + pluginName + " not found!");
            } else {
                recordFailedPlugin(pluginGroup, pluginName, needDownload);
            }
        }
    }

    /**
     * The two matchers never both hold. Awareness mode keeps only infos named awareness, and the
     * other mode keeps every other name.
     */
    private boolean matchesContextAwareness(Map.Entry<String, PluginInfo> tmpSplitInfo) {
        return this.checkContextAwareness && "awareness".equals(tmpSplitInfo.getValue().getPluginName());
    }

    private boolean matchesNonContextAwareness(Map.Entry<String, PluginInfo> tmpSplitInfo) {
        return !this.checkContextAwareness && !"awareness".equals(tmpSplitInfo.getValue().getPluginName());
    }

    /**
     * An installed split name is added once for every response message whose abilityId parses to a
     * plugin id with that effective name, so a name can appear more than once. When the installed
     * list, the merged responses or the matches are empty, the job is already finished before the
     * empty list returns.
     */
    private List<String> collectPluginsToCheck() {
        List<String> installedPlugins = PluginManager2.getInstance().getInstalledSplits();
        if (installedPlugins == null || installedPlugins.size() == 0) {
            HiAILog.e("LoadedPluginCheckTask", "query installed plugin failure");
            this.jobService.jobFinished(this.jobParameters, false);
            return new ArrayList<>();
        }
        HiAILog.i("LoadedPluginCheckTask", "installedPlugins size=" + installedPlugins.size());
        List<ResourceInfo2> messageList = SilentUpdateManager.getInstance().loadResponseMessages(AppContextHolder.getAppContext());
        List<ResourceInfo2> responseMessageFromJson = PushResponseCache.getInstance().mergeMarsResponseMessages(messageList, false, "");
        if (responseMessageFromJson != null && responseMessageFromJson.size() != 0) {
            HiAILog.i("LoadedPluginCheckTask", "responseMessageFromJson size=" + responseMessageFromJson.size());
            List<String> checkList = new ArrayList<>();
            for (String plugin : installedPlugins) {
                for (ResourceInfo2 message : responseMessageFromJson) {
                    // A non-numeric abilityId yields -1 and that message is skipped.
                    int pluginId = parsePluginId(message.getAbilityId());
                    if (!(pluginId == -1 || plugin == null || !plugin.equals(PluginManager2.getInstance().getEffectivePluginName(pluginId)))) {
                        checkList.add(plugin);
                    }
                }
            }
            if (checkList.size() == 0) {
                this.jobService.jobFinished(this.jobParameters, false);
                return checkList;
            }
            HiAILog.e("LoadedPluginCheckTask", "checkList size=" + checkList.size());
            return checkList;
        }
        HiAILog.e("LoadedPluginCheckTask", "responseMessageFromJson is null");
        this.jobService.jobFinished(this.jobParameters, false);
        return new ArrayList<>();
    }

    /**
     * Sends maintenance event 060003 with timing and device fields. resultCode is 0x80 when any
     * plugin key needs download and 0x00 otherwise, and only the failure case carries the
     * needDownload map as JSON in resultDetails.
     */
    private void reportResult(long start, long end, HashMap<String, String> needDownload) {
        LinkedHashMap<String, String> mapValues = new LinkedHashMap<>();
        mapValues.put("startTime", String.valueOf(start));
        mapValues.put("endTime", String.valueOf(end));
        mapValues.put("district", String.valueOf(RegionUtil.getRegion()));
        mapValues.put("romVersion", DeviceUtil2.getDisplayId());
        mapValues.put("productName", SystemPropertiesUtil.getDeviceModel());
        mapValues.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        mapValues.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        mapValues.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        mapValues.put("resultCode", needDownload.size() > 0 ? "0x80" : "0x00");
        if (needDownload.size() > 0) {
            mapValues.put("resultDetails", "{'Exception':" + GsonUtil.getGson().toJson(needDownload) + '}');
        }
        HiAILog.d("LoadedPluginCheckTask", "eventId is: 060003,mapValues: " + mapValues);
        // The udid is added after the debug log, so the logged map never contains it.
        mapValues.put("udid", UdidUtil.getUdid());
        ReportCoreManager.getInstance().onMaintenanceReport("060003", new DOriginInfo(mapValues));
    }

    /**
     * Returns -1 for text that is not a decimal int, and callers treat -1 as no valid id.
     */
    private int parsePluginId(String pluginId) {
        try {
            return Integer.parseInt(pluginId);
        } catch (NumberFormatException e) {
            HiAILog.e("LoadedPluginCheckTask", "convert pluginId error: NumberFormatException");
            return -1;
        }
    }

    /**
     * Groups plugin infos by plugin name, keeping only those the current mode selects. An empty
     * source map or an empty grouping finishes the job here.
     */
    private Map<String, List<PluginInfo>> getPluginInfoMap() {
        Map<String, PluginInfo> pluginInfoMap = PluginInfoManager.getInstance().getPluginInfos();
        if (pluginInfoMap == null || pluginInfoMap.size() == 0) {
            HiAILog.e("LoadedPluginCheckTask", "query PluginInfo map failure");
            this.jobService.jobFinished(this.jobParameters, false);
            return new HashMap<>();
        }
        HiAILog.i("LoadedPluginCheckTask", "pluginInfoMap size=" + pluginInfoMap.size());
        Map<String, List<PluginInfo>> sortByPluginName = new HashMap<>();
        for (Map.Entry<String, PluginInfo> splitInfo : pluginInfoMap.entrySet()) {
            if (splitInfo.getValue() != null) {
                // Copies the map key into the info because recordFailedPlugin reads pluginKey to
                // test binders and fill needDownload.
                splitInfo.getValue().setPluginKey(splitInfo.getKey());
            }
            HiAILog.d("LoadedPluginCheckTask", "SplitInfo key=" + splitInfo.getKey() + ",value=" + splitInfo.getValue());
            // Infos that are null or have a null plugin name are dropped.
            if (splitInfo.getValue() != null && splitInfo.getValue().getPluginName() != null && (matchesNonContextAwareness(splitInfo) || matchesContextAwareness(splitInfo))) {
                if (sortByPluginName.get(splitInfo.getValue().getPluginName()) == null) {
                    List<PluginInfo> groupInfos = new ArrayList<>();
                    groupInfos.add(splitInfo.getValue());
                    sortByPluginName.put(splitInfo.getValue().getPluginName(), groupInfos);
                } else {
                    sortByPluginName.get(splitInfo.getValue().getPluginName()).add(splitInfo.getValue());
                }
            }
        }
        if (sortByPluginName.isEmpty()) {
            // no plugin of this mode (the awareness check without the awareness plugin)
            this.jobService.jobFinished(this.jobParameters, false);
        }
        return sortByPluginName;
    }

    @Override
    public void run() {
        this.startTime = System.currentTimeMillis();
        List<String> checkList = collectPluginsToCheck();
        if (checkList != null) {
            if (checkList.size() != 0) {
                Map<String, List<PluginInfo>> sortByPluginName = getPluginInfoMap();
                if (sortByPluginName != null) {
                    if (sortByPluginName.size() != 0) {
                        HashMap<String, String> needDownload = new HashMap<>();
                        checkPluginGroups(checkList, sortByPluginName, needDownload);
                        HiAILog.i("LoadedPluginCheckTask", "mIsContextAwareness=" + this.checkContextAwareness + ", needDownload size=" + needDownload.size());
                        for (Map.Entry<String, String> download : needDownload.entrySet()) {
                            HiAILog.d("LoadedPluginCheckTask", "needDownload pluginId=" + download.getKey() + ", pluginName=" + download.getValue());
                        }
                        // Each mode writes its own file, so one mode's result does not replace the
                        // other's.
                        SilentUpdateUtil2.writeNeedInstallMap(needDownload, this.checkContextAwareness ? "ca_need_install_map.txt" : "all_need_install_map.txt");
                        reportResult(this.startTime, System.currentTimeMillis(), needDownload);
                        // every checked plugin failed on a platform major version of 3 or higher
                        if (!this.checkContextAwareness && new HashSet<>(needDownload.values()).size() == new HashSet<>(checkList).size() && parsePluginId(DeviceUtil2.getPlatformMajorVersion()) >= 3) {
                            HiAILog.i("LoadedPluginCheckTask", "is Harmony 3.0 need uninstall hiai");
                            PluginCheckScheduler.getInstance().uninstallApp("com.huawei.hiai");
                        }
                        // The uninstall, when chosen, runs later as its own idle job, so this job
                        // can finish now without reschedule.
                        this.jobService.jobFinished(this.jobParameters, false);
                        return;
                    }
                }
                // Reached when getPluginInfoMap returned an empty map, and that method has already
                // finished the job.
                HiAILog.e("LoadedPluginCheckTask", "sortByPluginName is empty");
                return;
            }
        }
        // Reached when the check list is empty, and collectPluginsToCheck has already finished the
        // job.
        HiAILog.e("LoadedPluginCheckTask", "checkList is empty");
    }
}
