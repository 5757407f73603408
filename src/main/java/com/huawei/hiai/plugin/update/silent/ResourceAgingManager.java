/*
 * Keeps operator resource lists, each stored in a ResourceAgingInfos.json file, in step between a
 * ROM directory and a data directory, and keeps a cached aging list. updateDefaultOperators runs
 * its work only when the device display id differs from the one stored in preferences. It then
 * copies operator directories from the ROM path to the data path, skipping any whose data version
 * is already at least the ROM version, and writes the ROM list to the data path. Separately,
 * agingInfoList is loaded from the hiai folder under the system data directory, edited in memory
 * by addOrUpdateAgingInfo and removeOperator, and written back by saveResourceAgingInfo. Two query
 * methods check subscribed model records from ModelDataManager.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.bean.OperatorInfo;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.hiai.statistics.bigdata.event.NetworkReportData;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ResourceAgingManager {
    private static final String TAG = "a0";

    /**
     * This relative directory holds the copied operator directories and their list file, and it is
     * compared against the ROM list.
     */
    private static final String HIAI_DATA_FILE_PATH = "data/hiai/operators/";

    /**
     * This relative directory holds the ROM operator directories and their list file.
     */
    private static final String HIAI_PLUGIN_USE_AI_MODEL_PATH =
            "hw_product/region_comm/china/aimodel/operators/";

    private static ResourceAgingManager instance = null;

    /**
     * Null until getAgingInfoList or addOrUpdateAgingInfo fills it. removeOperator and
     * saveResourceAgingInfo use it as it stands.
     */
    private List<OperatorInfo> agingInfoList;

    private ResourceAgingManager() {

    }

    private List<OperatorInfo> getDataOperators() {
        HiAILog.i(TAG, "getDataOperatorInfo");
        return loadAgingInfos(HIAI_DATA_FILE_PATH);
    }

    /**
     * init ResourceAging
     *
     * @return ResourceAgingManager instance
     */
    public static synchronized ResourceAgingManager getInstance() {
        if (instance == null) {
            instance = new ResourceAgingManager();
        }
        return instance;
    }

    private List<OperatorInfo> getRegionCommInfo() {
        HiAILog.i(TAG, "getRegionCommInfo");
        return loadAgingInfos(HIAI_PLUGIN_USE_AI_MODEL_PATH);
    }

    // Load the json file for Aging resources list
    private List<OperatorInfo> loadAgingInfos(String agingInfoPath) {
        // The shared immutable empty list is returned when there is no context, no file, blank
        // content, or a parse error, so callers cannot add to the result in those cases.
        List<OperatorInfo> operatorList = Collections.emptyList();
        Context context = AppContextHolder.getAppContext();

        if (context == null) {
            HiAILog.i(TAG, "context is null");
            return operatorList;
        }

        File file = new File(agingInfoPath + "ResourceAgingInfos.json");
        if (!file.exists()) {
            HiAILog.i(TAG, "ResourceAgingInfos file doesn't exist:"
                    + agingInfoPath + "ResourceAgingInfos.json");
            return operatorList;
        }

        // The existence check joins the path and the file name itself, while this read passes the
        // directory and the name separately.
        String agingInfoContent = FileUtil2.readJsonFile(agingInfoPath,
                "ResourceAgingInfos.json", "UTF-8");
        HiAILog.d(TAG, "jsonData: " + agingInfoContent);
        if (!TextUtils.isEmpty(agingInfoContent)) {
            HiAILog.i(TAG, "ResourceAgingInfo json file with Gson.");

            try {
                operatorList = GsonUtil.getGson().fromJson(agingInfoContent,
                        new TypeToken<List<OperatorInfo>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                HiAILog.e(TAG, "gson has JsonSyntaxException");
            } catch (JsonParseException e) {
                HiAILog.e(TAG, "gson has JsonParseException");
            }
        } else {
            HiAILog.e(TAG, "ResourceAgingInfo json is empty");
        }
        return operatorList;
    }

    /**
     * An existing target directory is deleted first, so the data copy is replaced as a whole. When
     * the copy fails, the stored ROM id is cleared so that the next updateDefaultOperators call
     * does not stop early and runs the copy again.
     */
    private void copyOperatorFile(String operatorName) {
        String incidentalOldFilePath = HIAI_PLUGIN_USE_AI_MODEL_PATH + operatorName;
        HiAILog.d(TAG, "set incidentalOldFilePath: " + operatorName);
        File file = new File(incidentalOldFilePath);
        if (!file.exists()) {
            HiAILog.e(TAG, "region_comm/china/aimodel/operators/mode_ file ie error");
            return;
        }

        String incidentalNewFile = HIAI_DATA_FILE_PATH + operatorName;
        if (new File(incidentalNewFile).exists()) {
            HiAILog.d(TAG, "incidentalNewFile is exist needed delete");
            FileUtil2.deleteRecursively(incidentalNewFile);
        }

        if (!FileUtil2.copyDirectory(incidentalOldFilePath, incidentalNewFile)) {
            // Prepare to copy again
            PreferencesUtil.storePrefString(AppContextHolder.getAppContext(),
                    "SP_CAR_DEFAULT_RESOURCE_AGING_INFO_ROM", "");
            HiAILog.e(TAG, "copy aimodel file to /data/hiai fail needed move again");
        }
    }

    /**
     * An operator is copied when it is missing from the data list or has an older version there.
     * For example, data version 2 against ROM version 3 is copied, while 3 against 3 is skipped.
     * The ROM list is saved to the data path afterwards, including the skipped operators.
     */
    private void updateOperators(HashMap<String, OperatorInfo> cpOperators) {
        List<OperatorInfo> regionCommInfoList = getRegionCommInfo();
        if (regionCommInfoList != null && !regionCommInfoList.isEmpty()) {
            for (OperatorInfo operatorInfo : regionCommInfoList) {
                HiAILog.i(TAG, "resourceAgingInfo getOperatorName:"
                        + operatorInfo.getOperatorName()
                        + " getOperatorVersion:" + operatorInfo.getOperatorVersion()
                        + " isAging:" + operatorInfo.getAging());
                String operatorName = operatorInfo.getOperatorName();
                if (cpOperators.containsKey(operatorName)
                        && cpOperators.get(operatorName).getOperatorVersion()
                        >= operatorInfo.getOperatorVersion()) {
                    HiAILog.d(TAG, "dataOperator version is newest operatorName:" +
                            operatorName);
                    continue;
                }
                copyOperatorFile(operatorName);
            }
            saveAgingInfos(regionCommInfoList);
        } else {
            HiAILog.i(TAG, "regionCommInfoList is empty");
        }
    }

    private void saveAgingInfos(List<OperatorInfo> regionCommInfoList) {
        if (regionCommInfoList != null && !regionCommInfoList.isEmpty()) {
            // Serializes the ROM list to the data directory's ResourceAgingInfos.json. The result
            // of canWriteFile is not checked.
            String resourceAgingInfo = GsonUtil.getGson().toJson(regionCommInfoList);
            if (TextUtils.isEmpty(resourceAgingInfo)) {
                HiAILog.e(TAG, "resourceAgingInfo is empty");
                return;
            }

            FileUtil2.canWriteFile(new File(HIAI_DATA_FILE_PATH),
                    "ResourceAgingInfos.json", resourceAgingInfo);
        } else {
            HiAILog.e(TAG, "regionCommInfoList is empty");
        }
    }

    /**
     * Expects agingInfoList to be loaded. The loop does not break, so the last name match decides
     * the index, which indexOf then resolves to the first equal element. When nothing matches, the
     * list is left unchanged.
     */
    public void removeOperator(String operatorName) {
        List<OperatorInfo> resourceAgingInfoList = this.agingInfoList;
        int operatorIndex = -1;
        for (OperatorInfo opInfo : resourceAgingInfoList) {
            if (opInfo.getOperatorName().equals(operatorName)) {
                operatorIndex = resourceAgingInfoList.indexOf(opInfo);
            }
        }
        if (operatorIndex != -1) {
            this.agingInfoList.remove(operatorIndex);
        }
    }

    // Load the aging info json file from the data directory
    public List<OperatorInfo> getResourceAgingInfo() {
        HiAILog.i(TAG, "getResourceAgingInfo");
        return loadAgingInfos(
                Environment.getDataDirectory() + File.separator + "hiai" + File.separator);
    }

    /**
     * Get the cached aging info list, loading the ResourceAgingInfos.json file when it is empty
     *
     * @return aging info list
     */
    public List<OperatorInfo> getAgingInfoList() {
        // An empty list is treated like null, so it is read from the file again on every call
        // until it has entries.
        if (this.agingInfoList == null || this.agingInfoList.isEmpty()) {
            this.agingInfoList = getResourceAgingInfo();
        }
        return this.agingInfoList;
    }

    /**
     * Compare the cloud version of a subscribed resource with the local version
     * and record the cloud version in the report data
     *
     * @param resourceId        resource id
     * @param cloudVersionCode  cloud version code
     * @return If the subscribed resource needs to be updated, return true. Otherwise,return false
     */
    public boolean needsUpgrade(String resourceId, int cloudVersionCode) {
        List<ModelResource> modelMetaDataList =
                ModelDataManager.getInstance().queryAllModelMetaData();
        if (modelMetaDataList == null || modelMetaDataList.isEmpty()) {
            HiAILog.d(TAG, "querySubScribedResId, empty modelMetaDataList");
            return false;
        }
        for (ModelResource modelMetaData : modelMetaDataList) {
            if (!modelMetaData.getResourceName().equals(resourceId)
                    || !modelMetaData.getSubscribe()) {
                continue;
            }

            HiAILog.d(TAG, "querySubScribedResId, modelMetaData:"
                    + modelMetaData.getResourceName() + " localVersionCode: "
                    + modelMetaData.getVersionCode() + " cloudVersion: " + cloudVersionCode);

            Map<String, String> tempVersions =
                    NetworkReportData.getMarsInstance().getMarsVersions();
            // The map is changed and then set back, so the reported versions keep the latest cloud
            // value for each resource id.
            tempVersions.put(resourceId, String.valueOf(cloudVersionCode));
            NetworkReportData.getMarsInstance().setMarsVersions(tempVersions);

            if (cloudVersionCode > modelMetaData.getVersionCode()) {
                return true;
            }
            break;
        }

        return false;
    }

    public List<ModelResource> querySubscribedModels() {
        List<ModelResource> subscribedModels = new ArrayList<>();
        List<ModelResource> modelMetaDataList =
                ModelDataManager.getInstance().queryAllModelMetaData();
        if (modelMetaDataList == null || modelMetaDataList.isEmpty()) {
            HiAILog.d(TAG, "querySubScribedResId, empty modelMetaDataList");
            return subscribedModels;
        }
        for (ModelResource modelMetaData : modelMetaDataList) {
            HiAILog.d(TAG, "querySubScribedResId, modelMetaData:"
                    + modelMetaData.getResourceName() + modelMetaData.getVersionCode()
                    + modelMetaData.getModelPath() + modelMetaData.getSubscribe());
        }

        // Keeps only records whose subscribe flag is true. The loop above only logs every record.
        subscribedModels = modelMetaDataList.stream().filter(ModelResource::getSubscribe)
                .collect(Collectors.toList());
        return subscribedModels;
    }

    /**
     * Save data (json format) to /data/hiai
     */
    public void saveResourceAgingInfo() {
        String resourceAgingInfo = GsonUtil.getGson().toJson(agingInfoList);
        if (TextUtils.isEmpty(resourceAgingInfo)) {
            HiAILog.i(TAG, "resourceAgingInfo is empty");
        }
        FileUtil2.canWriteFile(new File(Environment.getDataDirectory()
                        + File.separator + "hiai" + File.separator),
                "ResourceAgingInfos.json", resourceAgingInfo);
    }

    /**
     * The new ROM id is stored before any copying is done. Only a failed directory copy clears it,
     * so that the next call repeats the work.
     */
    public void updateDefaultOperators() {
        String lastRom = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(),
                "SP_CAR_DEFAULT_RESOURCE_AGING_INFO_ROM", "");
        String romVersion = DeviceUtil2.getDisplayId();
        HiAILog.i(TAG, "romVersion:" + romVersion + " lastRom:" + lastRom);
        if (romVersion.equals(lastRom)) {
            HiAILog.d(TAG, "romVersion is newest");
            return;
        }
        HiAILog.i(TAG, "UpdateDefaultOperators to save RomVersion: "
                + PreferencesUtil.storePrefString(AppContextHolder.getAppContext(),
                "SP_CAR_DEFAULT_RESOURCE_AGING_INFO_ROM", romVersion));
        List<OperatorInfo> dataOperatorsInfo = getDataOperators();
        if (dataOperatorsInfo != null && !dataOperatorsInfo.isEmpty()) {
            // Indexes the data operators by name. If two entries share a name, the later one wins.
            HashMap<String, OperatorInfo> cpOperators = new HashMap<>();
            for (OperatorInfo operator : dataOperatorsInfo) {
                cpOperators.put(operator.getOperatorName(), operator);
            }
            updateOperators(cpOperators);
            return;
        } else {
            // When there is no data list, every ROM operator is copied without checking versions,
            // and then the ROM list is saved.
            List<OperatorInfo> regionCommInfoList = getRegionCommInfo();
            if (regionCommInfoList != null && !regionCommInfoList.isEmpty()) {
                for (OperatorInfo operatorInfo : regionCommInfoList) {
                    HiAILog.i(TAG, "resourceAgingInfo getOperatorName:" + operatorInfo
                            .getOperatorName() + " getOperatorVersion:" + operatorInfo
                            .getOperatorVersion() + " isAging:" + operatorInfo.getAging());
                    copyOperatorFile(operatorInfo.getOperatorName());
                }
                saveAgingInfos(regionCommInfoList);
            } else {
                HiAILog.i(TAG, "regionCommInfoList is empty");
                return;
            }
        }
        HiAILog.i(TAG, "updateDefaultOperators success");
    }

    /**
     * When the list is null or empty, it is replaced by a new list holding only this operator.
     * Otherwise the last entry with the same name gets the new version and moves to the end, and
     * its other fields are kept. For example, [A v1, B v1] with A v2 gives [B v1, A v2]. A new
     * name is appended.
     */
    public void addOrUpdateAgingInfo(OperatorInfo operator) {
        int index = -1;
        String name = operator.getOperatorName();
        if (this.agingInfoList == null || this.agingInfoList.isEmpty()) {
            this.agingInfoList = new ArrayList<>();
            this.agingInfoList.add(operator);
            return;
        }

        for (OperatorInfo opInfo : this.agingInfoList) {
            if (opInfo.getOperatorName().equals(name)) {
                index = this.agingInfoList.indexOf(opInfo);
            }
        }

        if (index != -1) {
            OperatorInfo target = this.agingInfoList.get(index);
            target.setOperatorVersion(operator.getOperatorVersion());
            this.agingInfoList.remove(index);
            this.agingInfoList.add(target);
        } else {
            this.agingInfoList.add(operator);
        }
    }
}
