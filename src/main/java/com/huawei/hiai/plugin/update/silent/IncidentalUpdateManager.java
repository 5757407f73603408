/*
 * Runs one silent-update query round against a cloud resource service and prepares its results for
 * the silent updater. updateFromMars builds the list of plugin IDs with their local versions and
 * requests resource info for them. It normalises each response, decides which ones need an update
 * and which also carry newer operator resources for this chip, tagging those by appending
 * "Incidental" to the priority. It then keeps that tag only on responses that offer the newest
 * version of at least one operator, and writes the selection plus subscribed models to
 * ResponseMessage.json before PluginSilentUpdater is triggered. The incidentalResInfos map is
 * seeded from the aging list each round and records which operators were confirmed;
 * clearAgingInfos deletes the unconfirmed ones, so it must run after processing, while versions
 * and priorities go to the shared NetworkReportData instance.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.hiaid.hiaid.hiaic.IncidentalResInfo;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceIdManager;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.statistics.bigdata.event.NetworkReportData;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.checkplugin.config.AutoRecoveryConfig;
import com.huawei.hiai.plugin.checkplugin.config.CheckPluginManager;
import com.huawei.hiai.plugin.info.PluginInfo;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.bean.OperatorInfo;
import com.huawei.hiai.plugin.update.bean.OperatorStatus;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.PluginInfoStore;
import com.huawei.hiai.utils.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class IncidentalUpdateManager {
    private static final String LOG_TAG = "z";
    /**
     * Guards updateFromMars against overlapping rounds; it is reset in a finally block so a thrown
     * exception does not block later rounds.
     */
    private static volatile boolean isQuerying = false;
    private static IncidentalUpdateManager instance;
    /**
     * Status per operator name, seeded from ResourceAgingManager in processResponseMessages and
     * set to enabled by markIncidentalUpdated; clearAgingInfos deletes operators whose status is
     * still not enabled.
     */
    private HashMap<String, OperatorStatus> incidentalResInfos;

    private IncidentalUpdateManager() {
        incidentalResInfos = new HashMap<>();
    }

    /**
     * Adds an origin plugin to the request list and its version to the map only when the version
     * is not -1, so only plugins with a known local version are requested this way. No duplicate
     * check is needed because origin IDs come from a key set.
     */
    private void mergePluginVersion(int localVersion, List<String> sPluginIdList, String sPluginId, Map<String, String> dbLocalVersions) {
        if (localVersion != -1) {
            sPluginIdList.add(sPluginId);
            dbLocalVersions.put(sPluginId, String.valueOf(localVersion));
            HiAILog.i(LOG_TAG, "mergeLocalVersions sPluginId: " + sPluginId + ",localVersion: " + localVersion);
        }
    }

    /**
     * Like mergePluginVersion for split IDs, but skips adding the ID when the same string is
     * already listed; the version map entry is overwritten either way, so the split's version
     * wins.
     */
    private void mergeSplitVersion(int localVersion, List<String> sPluginIdList, String sSplitId, Map<String, String> dbLocalVersions) {
        if (localVersion != -1) {
            if (!sPluginIdList.contains(sSplitId)) {
                sPluginIdList.add(sSplitId);
            }
            dbLocalVersions.put(sSplitId, String.valueOf(localVersion));
            HiAILog.i(LOG_TAG, "mergeLocalVersions splitId: " + sSplitId + ",localVersion: " + localVersion);
        }
    }

    /**
     * Serialises the selection with Gson and overwrites the app-private ResponseMessage.json just
     * before PluginSilentUpdater is triggered. An empty list serialises to "[]" and is still
     * written; write failures are only logged and the round continues.
     */
    private void saveResponseMessages(List<ResourceInfo2> responseMessageList) {
        String priorityJson = GsonUtil.getGson().toJson(responseMessageList);
        if (!TextUtils.isEmpty(priorityJson)) {
            Context context = AppContextHolder.getAppContext();
            try (FileOutputStream outputStream = context.openFileOutput("ResponseMessage.json", Context.MODE_PRIVATE)) {
                outputStream.write(priorityJson.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                HiAILog.e(LOG_TAG, "Open response message file failed.");
            }
        }
    }

    /**
     * Walks the final request list and, for each entry still tagged Incidental with operator
     * resources, folds its operator versions into marsVersions. The empty-map check sits inside
     * the loop, so an empty request list logs nothing, and a null or empty marsVersions stops the
     * walk at the first entry.
     */
    private void processIncidentalResInfos(List<ResourceInfo2> requestResourceInfo, Map<String, String> marsVersions) {
        for (ResourceInfo2 responseMessage : requestResourceInfo) {
            if (marsVersions == null || marsVersions.isEmpty()) {
                HiAILog.e(LOG_TAG, "marsVersions is empty");
                return;
            }

            // Tagged priorities look like "lowIncidental" or plain "Incidental", hence contains
            // rather than equals.
            if (!responseMessage.getPriority().contains("Incidental")) {
                continue;
            }

            List<IncidentalResInfo> incidentalResInfoList = responseMessage.getIncidentalResInfo();
            if (incidentalResInfoList == null || incidentalResInfoList.isEmpty()) {
                continue;
            }
            updateIncidentalVersions(incidentalResInfoList, marsVersions);
        }
    }

    /**
     * For each operator for this device's chip, raises marsVersions[operator] to the highest cloud
     * version seen and, the first time the operator is met, records its local version in the
     * shared local-version map. Operator names share marsVersions with plugin ability IDs as keys.
     */
    private void updateIncidentalVersions(List<IncidentalResInfo> incidentalResInfoList, Map<String, String> marsVersions) {
        String platformType = ProductTypeUtil.getPlatformType();
        for (IncidentalResInfo incidentalResInfo : incidentalResInfoList) {
            if (!incidentalResInfo.getOperatorChips().equals(platformType)) {
                continue;
            }
            String incidentalVersion = String.valueOf(incidentalResInfo.getOperatorVersion());
            String operatorName = incidentalResInfo.getOperatorName();
            // Keeps the maximum across plugins: with "3" stored and an incidental version of 5 the
            // entry becomes "5"; with "7" stored it stays "7". The stored string must parse as an
            // int or Integer.valueOf throws.
            if (marsVersions.containsKey(operatorName)) {
                int versionCode = Integer.valueOf(marsVersions.get(operatorName)).intValue();
                if (versionCode < incidentalResInfo.getOperatorVersion()) {
                    marsVersions.put(operatorName, incidentalVersion);
                }
            } else {
                marsVersions.put(operatorName, incidentalVersion);
            }
            Map<String, String> localSilentVersion = NetworkReportData.getMarsInstance().getLocalVersions();
            // An operator already recorded, for instance by an earlier plugin in this walk, keeps
            // its first local version.
            if (localSilentVersion.containsKey(operatorName)) {
                continue;
            }

            boolean hasNewVersion = false;
            List<OperatorInfo> resourceAgingInfos = ResourceAgingManager.getInstance().getAgingInfoList();
            // -1 is recorded when the aging list has no entry for the operator, matching the -1
            // used for plugins without a local version.
            String versionValue = String.valueOf(-1);

            if (resourceAgingInfos == null || resourceAgingInfos.isEmpty()) {
                localSilentVersion.put(operatorName, versionValue);
                NetworkReportData.getMarsInstance().setLocalVersions(localSilentVersion);
                continue;
            }

            // No break, so if several aging entries share the name the last one's version is kept.
            // Example: an aging entry for opA at version 2 records local version "2".
            for (OperatorInfo operatorInfo : resourceAgingInfos) {
                if (operatorInfo.getOperatorName().equals(operatorName)) {
                    int operatorVersion = operatorInfo.getOperatorVersion();
                    versionValue = String.valueOf(operatorVersion);
                    localSilentVersion.put(operatorName, versionValue);
                    NetworkReportData.getMarsInstance().setLocalVersions(localSilentVersion);
                    hasNewVersion = true;
                }
            }

            if (!hasNewVersion) {
                localSilentVersion.put(operatorName, versionValue);
                NetworkReportData.getMarsInstance().setLocalVersions(localSilentVersion);
            }
        }
    }

    /**
     * Returns false when the other plugin's list has an operator for this chip with the same name
     * at a version equal to or higher than silentResInfo's, true otherwise, including when no such
     * operator is present. Example: a candidate at 5 against a rival at 5 gives false, so when two
     * plugins carry the same operator version neither counts as newest for it.
     */
    private boolean isLatestResInfo(List<IncidentalResInfo> incidentalResInfoList, IncidentalResInfo silentResInfo) {
        String platformType = ProductTypeUtil.getPlatformType();
        for (IncidentalResInfo resInfo : incidentalResInfoList) {
            if (!resInfo.getOperatorChips().equals(platformType)) {
                continue;
            }
            if (!silentResInfo.getOperatorName().equals(resInfo.getOperatorName())) {
                continue;
            }

            if (silentResInfo.getOperatorVersion() <= resInfo.getOperatorVersion()) {
                HiAILog.i(LOG_TAG, "incidentalResInfo.getOperatorVersion: " + silentResInfo.getOperatorVersion() + ",resInfo.getOperatorVersion: " + resInfo.getOperatorVersion());
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one of the plugin's operators for this chip beats every matching operator
     * offered by the other Incidental-tagged responses; filterNewestIncidental keeps the tag only
     * in that case.
     */
    private boolean hasIncidentalNewest(List<IncidentalResInfo> incidentalResInfoList, List<ResourceInfo2> responseMessageList, ResourceInfo2 responseMessage) {
        String platformType = ProductTypeUtil.getPlatformType();
        HiAILog.d(LOG_TAG, "hasIncidentalNewest start pluginID:" + responseMessage.getAbilityId());
        for (IncidentalResInfo incidentalResInfo : incidentalResInfoList) {
            if (!incidentalResInfo.getOperatorChips().equals(platformType)) {
                continue;
            }
            if (!isIncidentalNewest(incidentalResInfo, responseMessageList, responseMessage)) {
                continue;
            }
            HiAILog.i(LOG_TAG, "pluginID:" + responseMessage.getAbilityId() + " incidentalResInfoName:" + incidentalResInfo.getOperatorName() + " is newest");
            return true;
        }
        return false;
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance, which
     * matters because incidentalResInfos lives on the instance.
     */
    public static synchronized IncidentalUpdateManager getInstance() {
        if (instance == null) {
            instance = new IncidentalUpdateManager();
        }
        return instance;
    }

    /**
     * Builds the IDs sent to the cloud query: installed origin and split plugins first, then IDs
     * from PluginInfo.json not yet listed, then whitelisted package signatures. The request list
     * and local versions are handed to NetworkReportData before the whitelist merge.
     */
    private List<String> buildPluginIdList() {
        Map<Integer, ?> pluginOriginIds = PluginInfoManager.getInstance().getOriginIds();
        Set<Integer> originIds = pluginOriginIds.keySet();

        List<String> sPluginIdList = new ArrayList<>();
        Map<String, String> dbLocalVersions = collectLocalVersions(originIds, sPluginIdList);

        // Unchecked cast of the Gson result. When it is null, both collections are persisted at
        // once and the whitelist is not merged, so only installed plugins are requested.
        Map<String, PluginInfo> marsPluginInfos = (Map<String, PluginInfo>) GsonUtil.getGson().fromJson(
                PluginInfoStore.readPluginInfoJson("PluginInfo.json"), new TypeToken<Map<String, PluginInfo>>() {
                }.getType());
        if (marsPluginInfos == null) {
            persistVersions(sPluginIdList, dbLocalVersions);
            return sPluginIdList;
        }
        for (String sPluginId : marsPluginInfos.keySet()) {
            if (!sPluginId.isEmpty() && !sPluginIdList.contains(sPluginId)) {
                sPluginIdList.add(sPluginId);
                // Unlike collectLocalVersions, IDs from PluginInfo.json are listed and their
                // version recorded even when queryPluginVersion returns -1; a non-numeric ID stays
                // in the list but gets no version entry.
                try {
                    int localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(sPluginId));
                    dbLocalVersions.put(sPluginId, String.valueOf(localVersion));
                } catch (NumberFormatException e) {
                    HiAILog.d(LOG_TAG, "numberFormatException");
                }

            }
        }
        persistVersions(sPluginIdList, dbLocalVersions);
        Optional<List<String>> whiteList = SilentConfigAnalyzer.getInstance().getWhitePackageSigns();
        if (whiteList.isPresent()) {
            mergeIds(sPluginIdList, whiteList.get());
        }
        return sPluginIdList;
    }

    /**
     * With no auto-recovery config, or one listing no plugins, every resource is allowed;
     * otherwise only a resource whose name matches a listed plugin ignoring case, and a null name
     * is then rejected.
     */
    private static boolean isPluginAllowed(String resourceName) {
        AutoRecoveryConfig config = CheckPluginManager.getInstance().getConfig();
        if (config != null && config.hasAutoRecoveryPlugins()) {
            for (String autoRecoveryName : config.getAutoRecoveryPlugins()) {
                if (resourceName != null && resourceName.equalsIgnoreCase(autoRecoveryName)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Compares one operator of the given plugin against every other Incidental-tagged response and
     * returns false as soon as another plugin offers it at an equal or higher version. Responses
     * already demoted earlier in filterNewestIncidental no longer contain "Incidental" and are
     * skipped, so results depend on list order.
     */
    private boolean isIncidentalNewest(IncidentalResInfo incidentalResInfo, List<ResourceInfo2> responseMessageList, ResourceInfo2 responseMessage) {
        String pluginId = responseMessage.getAbilityId();
        for (ResourceInfo2 resourceInfo : responseMessageList) {
            // Skips the plugin's own response by ability ID.
            if (pluginId.equals(resourceInfo.getAbilityId())) {
                continue;
            }
            if (!resourceInfo.getPriority().contains("Incidental")) {
                continue;
            }

            List<IncidentalResInfo> incidentalResInfoList = resourceInfo.getIncidentalResInfo();
            if (incidentalResInfoList == null || incidentalResInfoList.isEmpty()) {
                continue;
            }
            if (isLatestResInfo(incidentalResInfoList, incidentalResInfo)) {
                continue;
            }
            HiAILog.i(LOG_TAG, "pluginId:" + resourceInfo.getAbilityId() + " is newet");
            return false;
        }
        HiAILog.d(LOG_TAG, "plugin's Incidental is newest pluginID: " + pluginId);
        return true;
    }

    /**
     * isNoneedUpdate is true when an update is needed: the cloud version is strictly newer, or
     * canForceUpdate allows reinstalling. Example: local 3, cloud 4 gives true without consulting
     * canForceUpdate; local 4, cloud 4 depends on it; local 5, cloud 4 is false because
     * canForceUpdate requires cloud >= local.
     */
    public static boolean isUpdateNeeded(String pluginId, String resourceName, int loalVersions, int cloudVersions) {
        boolean isNoneedUpdate = cloudVersions > loalVersions
                || canForceUpdate(pluginId, resourceName, loalVersions, cloudVersions);
        if (!isNoneedUpdate) {
            HiAILog.i(LOG_TAG, "unNeeded update abilityId:" + pluginId + ",localVersion：" + loalVersions + ",cloudVersions:" + cloudVersions + ",resourceName:" + resourceName);
        }
        return isNoneedUpdate;
    }

    /**
     * Decides whether a response goes into both output lists and with what priority. Parse
     * failures keep the defaults: a non-numeric ability ID leaves local -1 and cloud 0, and since
     * 0 > -1 the response still counts as needing an update; a non-numeric cloud version leaves
     * cloud at 0.
     */
    private void addIncidentalResponse(List<ResourceInfo2> responseMessageList, ResourceInfo2 responseMessage, List<ResourceInfo2> requestResourceInfo) {
        String abilityId = responseMessage.getAbilityId();
        int localVersion = -1;
        int cloudVersion = 0;
        try {
            localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(abilityId));
            cloudVersion = Integer.parseInt(responseMessage.getPluginVersion());
        } catch (NumberFormatException e) {
            HiAILog.e(LOG_TAG, "get local or cloud version error");
        }
        if (isUpdateNeeded(abilityId, responseMessage.getResourceId(), localVersion, cloudVersion)) {
            // A passing incidental check appends the tag, e.g. "low" becomes "lowIncidental", so
            // filterNewestIncidental can later restore the base priority.
            if (checkIncidentalUpdate(responseMessage)) {
                responseMessage.setPriority(responseMessage.getPriority() + "Incidental");
            }
            responseMessageList.add(responseMessage);
            requestResourceInfo.add(responseMessage);
        } else if (localVersion == cloudVersion && checkIncidentalUpdate(responseMessage)) {
            responseMessage.setPriority("Incidental");
            responseMessageList.add(responseMessage);
            requestResourceInfo.add(responseMessage);
        }
    }

    /**
     * Wraps the aging entry in a new OperatorStatus keyed by operator name, replacing any status
     * left from an earlier round.
     */
    private void addAgingInfo(OperatorInfo operatorInfo) {
        incidentalResInfos.put(operatorInfo.getOperatorName(), new OperatorStatus(operatorInfo));
    }

    /**
     * Normalises every response, records its priority and version for reporting, and sorts it
     * through addIncidentalResponse. Argument order matters: requestResourceInfo receives every
     * selected response and marsIncidentalList the same objects separately, so later priority
     * changes show in both.
     */
    private void processResponseMessages(List<ResourceInfo2> responseMessageList, List<ResourceInfo2> requestResourceInfo, Map<String, String> marsResponseList, Map<String, String> marsVersions) {
        Map<String, ResourceInfo2> responseMessageMap = new HashMap<>();
        List<ResourceInfo2> marsIncidentalList = new ArrayList<>();

        // Seeding must precede the loop, because markIncidentalUpdated only enables statuses
        // already in the map.
        ResourceAgingManager.getInstance().getAgingInfoList().stream().forEach(operatorInfo -> addAgingInfo(operatorInfo));

        for (int i = 0; i < responseMessageList.size(); i++) {
            ResourceInfo2 responseMessage = responseMessageList.get(i);
            // A null priority would make later contains checks throw, so it defaults to "low"; a
            // missing version becomes "0".
            if (responseMessage.getPriority() == null) {
                responseMessage.setPriority("low");
            }
            if (responseMessage.getPluginVersion() == null) {
                responseMessage.setPluginVersion(String.valueOf(0));
            }
            responseMessage.setSource("Mars");
            marsResponseList.put(responseMessage.getAbilityId(), responseMessage.getPriority());
            marsVersions.put(responseMessage.getAbilityId(), responseMessage.getPluginVersion());
            responseMessageMap.put(responseMessage.getAbilityId(), responseMessage);

            addIncidentalResponse(requestResourceInfo, responseMessage, marsIncidentalList);
        }
        // Runs after the loop because each tagged response is compared with all others; subscribed
        // models are appended afterwards and take no part in that comparison.
        filterNewestIncidental(requestResourceInfo, marsIncidentalList, marsVersions);
        querySubscribedResIds(requestResourceInfo);
    }

    /**
     * Returns local versions for installed origin and split plugins, adding their IDs to
     * sPluginIdList; a non-numeric split ID is logged and skipped.
     */
    private Map<String, String> collectLocalVersions(Set<Integer> originIds, List<String> sPluginIdList) {
        Map<String, String> dbLocalVersions = new HashMap<>();
        for (Integer originId : originIds) {
            String sPluginId = String.valueOf(originId);
            if (!sPluginId.isEmpty()) {
                try {
                    int localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(sPluginId));
                    mergePluginVersion(localVersion, sPluginIdList, sPluginId, dbLocalVersions);
                } catch (NumberFormatException e) {
                    HiAILog.d(LOG_TAG, "numberFormatException");
                }
            }
        }
        Map<String, ?> splitInfo = PluginInfoManager.getInstance().getPluginInfos();
        for (String sSplitId : splitInfo.keySet()) {
            try {
                int localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(sSplitId));
                mergeSplitVersion(localVersion, sPluginIdList, sSplitId, dbLocalVersions);
            } catch (NumberFormatException e) {
                HiAILog.d(LOG_TAG, "numberFormatException");
            }
        }
        return dbLocalVersions;
    }

    /**
     * All three conditions are computed up front so the log line shows each; the result is true
     * only when the cloud version is not older, the resource passes isPluginAllowed, and
     * SilentUpdateUtil2 reports the ability as needing install.
     */
    private static boolean canForceUpdate(String abilityId, String resourceName, int localVersion, int cloudVersion) {
        boolean isForceInstall = SilentUpdateUtil2.isNeedInstall(abilityId);
        boolean hasPermission = isPluginAllowed(resourceName);
        boolean isVersionRight = cloudVersion >= localVersion;

        HiAILog.i(LOG_TAG, "abilityId=" + abilityId + ",isForceInstall=" + isForceInstall + ",hasPermission=" + hasPermission + ",isVersionRight=" + isVersionRight);

        if (!isVersionRight) {
            return false;
        }

        if (!hasPermission) {
            return false;
        }

        return isForceInstall;
    }

    /**
     * Deletes every operator whose status was not enabled this round, removing it from the aging
     * list and recursively deleting its folder under the data directory's hiai folder, then saves
     * the aging list. With an empty map it returns before saving.
     */
    private void clearAgingInfos() {
        if (incidentalResInfos == null || incidentalResInfos.isEmpty()) {
            HiAILog.d(LOG_TAG, "mIncidentalResInfoList is empty");
            return;
        }

        for (OperatorStatus status : incidentalResInfos.values()) {
            if (!status.getEnabled()) {
                ResourceAgingManager.getInstance().removeOperator(status.getOperatorName());
                // 没有被更新的operator,需要删除
                String operatorHiaiPath = String.valueOf(Environment.getDataDirectory()) + File.separator + "hiai"
                        + File.separator + status.getOperatorName();
                FileUtil2.deleteRecursively(operatorHiaiPath);
            }
        }
        ResourceAgingManager.getInstance().saveResourceAgingInfo();
    }

    /**
     * Enables the status of a known operator so clearAgingInfos keeps it; names absent from the
     * map are ignored. Called both when an operator will be updated and when its update is judged
     * unneeded, so either way it survives the round.
     */
    private void markIncidentalUpdated(IncidentalResInfo incidentalResInfo) {
        if (incidentalResInfos == null || incidentalResInfos.isEmpty()) {
            return;
        }
        String name = incidentalResInfo.getOperatorName();
        OperatorStatus operatorStatus = incidentalResInfos.get(name);
        if (operatorStatus != null) {
            operatorStatus.setEnabled(true);
            incidentalResInfos.put(name, operatorStatus);
        }
    }

    /**
     * Publishes the request list and local-version map to the shared report data; later steps read
     * the local-version map back and extend it.
     */
    private void persistVersions(List<String> sPluginIdList, Map<String, String> dbLocalVersions) {
        NetworkReportData.getMarsInstance().setRequestList(sPluginIdList);
        NetworkReportData.getMarsInstance().setLocalVersions(dbLocalVersions);
    }

    /**
     * Appends whitelist entries not yet present, keeping the existing order.
     */
    private void mergeIds(List<String> sPluginIdList, List<String> whiteList) {
        for (String sPluginId : whiteList) {
            if (!sPluginIdList.contains(sPluginId)) {
                sPluginIdList.add(sPluginId);
            }
        }
    }

    /**
     * On a non-empty response the order matters: processing fills the report maps and marks
     * operators, the selection is saved and the silent updater started, and only then are
     * unconfirmed operators deleted. An empty or absent response records empty maps and reports
     * the failure instead.
     */
    public void updateFromMars() {
        if (isQuerying) {
            HiAILog.i(LOG_TAG, "is Query Mars");
            return;
        }
        isQuerying = true;
        try {
            List<String> sPluginIdList = buildPluginIdList();
            HiAILog.i(LOG_TAG, "updateMarsResponse pluginIdList.size=" + sPluginIdList.size());
            Optional<List<ResourceInfo2>> optionalResponseMessages = ResourceIdManager.getInstance().requestResourceInfo(sPluginIdList);
            List<ResourceInfo2> responseMessageList = Collections.emptyList();
            if (optionalResponseMessages.isPresent()) {
                HiAILog.i(LOG_TAG, "updateMarsResponse optionalResponseMessages.size=" + optionalResponseMessages.get().size());
                responseMessageList = optionalResponseMessages.get();
            }

            List<ResourceInfo2> requestResourceInfo = new ArrayList<>();

            // An absent Optional and an empty list are both treated as a failed request.
            boolean isResponseMsgValid = responseMessageList.size() != 0;
            if (isResponseMsgValid) {
                NetworkReportData.getMarsInstance().setResultCode("0");
                Map<String, String> marsResponseList = new HashMap<>();
                Map<String, String> marsVersions = new HashMap<>();

                processResponseMessages(responseMessageList, requestResourceInfo, marsResponseList, marsVersions);
                NetworkReportData.getMarsInstance().setEndTime(System.currentTimeMillis());
                HiAILog.d(LOG_TAG, "mars response priority " + marsResponseList.toString());
                NetworkReportData.getMarsInstance().setMarsResponseList(marsResponseList);
                NetworkReportData.getMarsInstance().setMarsVersions(marsVersions);
                saveResponseMessages(requestResourceInfo);
                PluginSilentUpdater.getInstance().silentQueryPlugin();
                clearAgingInfos();
            } else {
                HiAILog.d(LOG_TAG, "responseMessages is null. Fail to get response from mars.");
                NetworkReportData.getMarsInstance().setEndTime(System.currentTimeMillis());
                NetworkReportData.getMarsInstance().setMarsVersions(new HashMap<>());
                NetworkReportData.getMarsInstance().setMarsResponseList(new HashMap<>());
                reportRequestFailure();
            }
        } finally {
            isQuerying = false;
        }
    }

    /**
     * Appends one entry per subscribed model, using its resource name as both ability and resource
     * ID, priority "model" and source "subscribe"; does nothing when no model is subscribed.
     */
    public void querySubscribedResIds(List<ResourceInfo2> requestResourceInfo) {
        List<ModelResource> subscribedModelMetaDataList = ResourceAgingManager.getInstance().querySubscribedModels();
        if (subscribedModelMetaDataList == null || subscribedModelMetaDataList.isEmpty()) {
            HiAILog.d(LOG_TAG, "querySubScribedResId, subscribedModelMetaDataList is empty");
            return;
        }
        subscribedModelMetaDataList.forEach(modelResource -> {
            ResourceInfo2 marsResInfo = new ResourceInfo2();
            String resourceName = modelResource.getResourceName();
            String versionCode = String.valueOf(modelResource.getVersionCode());
            marsResInfo.setAbilityId(resourceName);
            marsResInfo.setResourceId(resourceName);
            marsResInfo.setPluginVersion(versionCode);
            marsResInfo.setPriority("model");
            marsResInfo.setSource("subscribe");
            requestResourceInfo.add(marsResInfo);
            // record the subscribed model's version as its local version
            Map<String, String> localSilentVersion = NetworkReportData.getMarsInstance().getLocalVersions();
            localSilentVersion.put(resourceName, versionCode);
            NetworkReportData.getMarsInstance().setLocalVersions(localSilentVersion);
        });
    }

    /**
     * True when the operator should be fetched: no aging records at all, no record for this
     * operator, or a record that is not aging and holds an older version. Example: a record at 3,
     * not aging, with an incidental at 5 gives true; a record at 5, or one flagged aging, gives
     * false, reports "5_Incidental_unNeededUpdate" and marks the operator so it is not deleted.
     */
    public boolean isResourceAgingPassed(IncidentalResInfo incidentalResInfo) {
        if (incidentalResInfo == null) {
            HiAILog.d(LOG_TAG, "incidentalResInfo is null");
            return false;
        }
        String operatorName = incidentalResInfo.getOperatorName();
        List<OperatorInfo> resourceAgingInfos = ResourceAgingManager.getInstance().getAgingInfoList();

        if (resourceAgingInfos == null || resourceAgingInfos.isEmpty()) {
            HiAILog.i(LOG_TAG, "resourceAgingInfos is empty");
            return true;
        }

        // Only the first record with a matching name decides.
        for (OperatorInfo aging : resourceAgingInfos) {
            if (!aging.getOperatorName().equals(operatorName)) {
                continue;
            }
            boolean isAgingData = aging.getAging();
            int operatorVersion = aging.getOperatorVersion();
            boolean isLatestVersion = (operatorVersion >= incidentalResInfo.getOperatorVersion()) ? true : false;
            // True only when the record is neither aging nor at least as new as the incidental
            // version.
            boolean isNeededUpdate = isAgingData || isLatestVersion ? false : true;
            String oucOperatorVersion = String.valueOf(operatorVersion);
            if (isNeededUpdate) {
                HiAILog.i(LOG_TAG, "resourceAgingInfo check success");
                return true;
            } else {
                HiAILog.i(LOG_TAG, "operatorName: " + operatorName + " ,isAging: "
                        + isAgingData + " , isLatestVersion: " + isLatestVersion);
                NetworkReportData.getMarsInstance().putOucVersion(operatorName,
                        oucOperatorVersion + "_Incidental_unNeededUpdate");
                markIncidentalUpdated(incidentalResInfo);
                return false;
            }
        }
        // resourceAgingInfo is not contains operatorName
        HiAILog.i(LOG_TAG, "resourceAgingInfo unContain operatorName: " + operatorName);
        return true;
    }

    /**
     * Accepts a response when it has operator resources, its ability/version preference is not 1,
     * the hiai data folder passes a permission check, and at least one operator for this chip
     * passes isResourceAgingPassed. Example: ability "12" with version "3" reads the preference
     * key "12_3".
     */
    public boolean checkIncidentalUpdate(ResourceInfo2 responseMessage) {
        if (responseMessage == null) {
            HiAILog.e(LOG_TAG, "responseMessage is null");
            return false;
        }
        List<IncidentalResInfo> incidentalResInfos = responseMessage.getIncidentalResInfo();
        if (incidentalResInfos == null || incidentalResInfos.isEmpty()) {
            HiAILog.i(LOG_TAG, "incidentalResInfos is empty pluginId:" + responseMessage.getAbilityId());
            return false;
        }
        if (PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                responseMessage.getAbilityId() + "_" + responseMessage.getPluginVersion(), 0) == 1) {
            HiAILog.e(LOG_TAG, "incidentalResInfo file error pluginId:" + responseMessage.getAbilityId());
            return false;
        }
        if (!FileUtil2.checkFilePermission(String.valueOf(Environment.getDataDirectory()) + File.separator + "hiai"
                + File.separator, "checkFile")) {
            HiAILog.i(LOG_TAG, "checkFilePermission is fail");
            return false;
        }

        String platformType = ProductTypeUtil.getPlatformType();
        for (IncidentalResInfo incidentalResInfo : incidentalResInfos) {
            if (!incidentalResInfo.getOperatorChips().equals(platformType)) {
                continue;
            }
            if (!isResourceAgingPassed(incidentalResInfo)) {
                continue;
            }
            // Stops at the first passing operator, so later operators in the list are neither
            // checked nor marked here.
            markIncidentalUpdated(incidentalResInfo);
            return true;
        }
        HiAILog.i(LOG_TAG, "has no Incidental needed update pluginId:" + responseMessage.getAbilityId());
        return false;
    }

    /**
     * Fills in the source and the WLAN switch status, 1 when automatic model updates are enabled
     * and 0 otherwise, before reporting; the report is skipped when the data is incomplete and
     * reset after sending.
     */
    public void reportRequestFailure() {
        NetworkReportData.getMarsInstance().setSource("Mars");
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAutoUpdateModelEnabled()) {
            NetworkReportData.getMarsInstance().setWlanSwitchStatus(0);
        } else {
            NetworkReportData.getMarsInstance().setWlanSwitchStatus(1);
        }
        if (NetworkReportData.getMarsInstance().isInvalid()) {
            HiAILog.e(LOG_TAG, "pluginMarsRequestReport some param is empty");
            return;
        }
        HiAILog.d(LOG_TAG, "silent update report job starts.");
        ReportEventReporter.getInstance().reportMarsRequest("Mars");
        NetworkReportData.getMarsInstance().reset();
    }

    /**
     * requestList is the full selection and requestResourceInfo the Incidental candidates, with
     * the same objects in both. A candidate not newest for any operator is removed from
     * requestList and re-added at its end with its base priority, e.g. "mediumIncidental" becomes
     * "medium"; a plain "Incidental" candidate matches none of low, medium or high and is dropped.
     */
    public void filterNewestIncidental(List<ResourceInfo2> requestList, List<ResourceInfo2> requestResourceInfo, Map<String, String> marsVersions) {
        for (ResourceInfo2 responseMessage : requestResourceInfo) {
            String priority = responseMessage.getPriority();

            if (!priority.contains("Incidental")) {
                continue;
            }

            List<IncidentalResInfo> incidentalResInfoList = responseMessage.getIncidentalResInfo();
            if (incidentalResInfoList == null || incidentalResInfoList.isEmpty()) {
                continue;
            }

            if (hasIncidentalNewest(incidentalResInfoList, requestList, responseMessage)) {
                continue;
            }

            if (requestList.contains(responseMessage)) {
                requestList.remove(responseMessage);
                if (priority.contains("low")) {
                    responseMessage.setPriority("low");
                    requestList.add(responseMessage);
                } else if (priority.contains("medium")) {
                    responseMessage.setPriority("medium");
                    requestList.add(responseMessage);
                } else if (priority.contains("high")) {
                    responseMessage.setPriority("high");
                    requestList.add(responseMessage);
                }
                HiAILog.i(LOG_TAG, "plugin's Incidental is not newest pluginID: " + responseMessage.getAbilityId());
            }
        }
        // Runs on the filtered list, so only responses still tagged Incidental contribute operator
        // versions to marsVersions.
        processIncidentalResInfos(requestList, marsVersions);
    }
}
