/*
 * Keeps the resource records stored for the engine package in line with the current algorithm
 * versions, and registers plugin resources. syncAlgorithmVersion queries those records through the
 * agent's data service proxy, and the internal pass compares each record with the supplied version
 * map. Matching rows get their app version updated through the agent, while rows whose supported
 * versions show a rollback are collected and deleted in one batch. Both the query and the deletion
 * need a connected service and a non-null inherited mClientAgent; otherwise they log and do
 * nothing.
 */
package com.huawei.hiai.engine.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.AlgorithmVersion;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginSettings;
import com.huawei.nb.client.DataServiceProxy;
import com.huawei.nb.client.ai.AiModelClientAgent;
import com.huawei.nb.client.callback.DeleteResInfoCallBack;
import com.huawei.nb.model.coordinator.ResourceInformation;
import com.huawei.nb.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 模型资源信息与数据库操作
 */
public class ModelDownloadClient extends CoordinatorModelClientImpl {
    private static final String TAG4 = "c";

    /**
     * The getIsPreset value that marks a record as preset; preset records stay updatable even when
     * a rollback is detected.
     */
    private static final Integer PRESET_FLAG = 1; //预置包标签

    public ModelDownloadClient(Context context) {
        super(context);
    }

    private void deleteResInfo(List<ResourceInformation> deleteResInfo) {
        if (mClientAgent == null) {
            HiAILog.e(TAG4, "deleteResInfo mClientAgent is null");
            return;
        }

        // Without a live connection the batch is not sent, and failures reported by the service
        // only reach the log through the callback.
        if (!isConnect()) {
            HiAILog.e(TAG4, "service is not available");
            return;
        }

        mClientAgent.deleteResInfo(deleteResInfo, new DeleteResInfoCallBack() {
            @Override
            public void onSuccess() {
                HiAILog.d(TAG4, "deleteResInfo success");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                HiAILog.d(TAG4, "deleteResInfo failed | errorCode: " + errorCode + " errorMessage: " + errorMessage);
            }
        });
    }

    private Optional<DataServiceProxy> getAvailableDataServiceProxy() {
        AiModelClientAgent agent = this.mClientAgent;
        if (agent == null) {
            HiAILog.e(TAG4, "getAvailableDataServiceProxy mClientAgent is null");
            return Optional.empty();
        }
        DataServiceProxy serviceProxy = agent.getDataServiceProxy();
        if (serviceProxy == null) {
            HiAILog.e(TAG4, "getAvailableDataServiceProxy serviceProxy is null");
            return Optional.empty();
        }
        // A proxy that exists but has not finished connecting is treated the same as no proxy.
        if (!serviceProxy.hasConnected()) {
            HiAILog.d(TAG4, "serviceProxy is not connected");
            return Optional.empty();
        }
        return Optional.ofNullable(serviceProxy);
    }

    private List<ResourceInformation> getEngineModelInfoList() {
        DataServiceProxy availableDataServiceProxy = getAvailableDataServiceProxy().orElse(null);
        if (availableDataServiceProxy == null) {
            HiAILog.e(TAG4, "getEngineModelInfoList serviceProxy is null");
            return new ArrayList<>(0);
        }
        // Only rows whose packageName equals the engine's own package are read, so other packages'
        // records are not synced or deleted here.
        Query query = Query.select(ResourceInformation.class).equalTo("packageName", "com.huawei.hiai");
        return availableDataServiceProxy.executeQuery(query);
    }

    /**
     * Returns true only when the record lists supported versions, none equals currentAppVersion,
     * and none parses to a positive value at or below it. For example, supported ["30","40"] with
     * current 20 gives true, while current 35 gives false because 30 <= 35.
     */
    private boolean isEngineRollback(int currentAppVersion, ResourceInformation resourceInformation) {
        List<String> supportedAppVersionList = convertStringArrayToList(resourceInformation.getSupportedAppVersion());
        if (supportedAppVersionList.size() < 1) {
            HiAILog.d(TAG4, "supportedAppVersionList is null");
            //模型未绑定版本时Size为0 则认为一直匹配
            return false;
        }
        if (supportedAppVersionList.contains(Integer.toString(currentAppVersion))) {
            HiAILog.d(TAG4, "current model is match");
            return false;
        }
        for (String supportedAppVersionStr : supportedAppVersionList) {
            // Unparsable entries stay at 0, so they can never satisfy the check below.
            int supportedAppVersion = 0;
            try {
                supportedAppVersion = Integer.parseInt(supportedAppVersionStr);
            } catch (NumberFormatException numberFormatException) {
                HiAILog.e(TAG4, "parse supportedAppVersionStr " + supportedAppVersionStr + " | exception: "
                        + numberFormatException.getMessage());
            }
            if (supportedAppVersion > 0 && supportedAppVersion <= currentAppVersion) {
                HiAILog.d(TAG4, "isEngineReBack resId: " + resourceInformation.getResid());
                return false;
            }
        }
        return true;
    }

    private boolean syncAlgorithmVersionInternal(Map<String, AlgorithmVersion.ModelInfo> modelInfoMap,
        List<ResourceInformation> resourceInformationList) {
        List<ResourceInformation> needDeleteAppVersionList = new ArrayList<>();
        for (int i = 0, numSize = resourceInformationList.size(); i < numSize; i++) {
            ResourceInformation resourceInformation = resourceInformationList.get(i);
            if (resourceInformation == null) {
                HiAILog.d(TAG4, "syncAlgorithmVersionInternal resourceInformation is null");
                continue;
            }
            String resId = resourceInformation.getResid();
            if (TextUtils.isEmpty(resId)) {
                HiAILog.e(TAG4, "syncAlgorithmVersionInternal resId is empty");
                continue;
            }
            if (!modelInfoMap.containsKey(resId)) {
                HiAILog.d(TAG4, "algorithm version map don't contains resId: " + resId);
                continue;
            }
            AlgorithmVersion.ModelInfo modelInfo = modelInfoMap.get(resId);
            if (modelInfo == null) {
                HiAILog.d(TAG4, "modelInfo is null resId: " + resId);
                continue;
            }
            int appVersion = modelInfo.getAppVersion();
            // Values of 1 or less count as no version given and leave the record untouched.
            if (appVersion <= 1) {
                HiAILog.e(TAG4, "algorithm version in map is empty " + resId);
                continue;
            }
            // A rollback queues the record for deletion. Non-preset records stop here, while
            // preset ones fall through so their app version is still updated.
            if (isEngineRollback(appVersion, resourceInformation)) {
                needDeleteAppVersionList.add(resourceInformation);
                if (!PRESET_FLAG.equals(resourceInformation.getIsPreset())) {
                    HiAILog.d(TAG4, "extend model file: " + resId);
                    continue;
                }
            }
            // Skipping equal versions avoids a write for records that are already in sync.
            if (appVersion == resourceInformation.getAppVersion()) {
                continue;
            }
            resourceInformation.setAppVersion(appVersion);
            mClientAgent.updateResInfo(resourceInformation);
        }
        // Deletion happens once after the loop, as a single batch, and only when something was
        // queued.
        if (needDeleteAppVersionList.size() > 0) {
            deleteResInfo(needDeleteAppVersionList);
        }
        // Always true once the loop has run; skipped rows do not change the result.
        return true;
    }

    @Override
    public void insertPluginResources() {
        Optional<List<String>> resIdListOptional = PluginSettings.getInstance().getPluginNames();
        if (!resIdListOptional.isPresent()) {
            HiAILog.e(TAG4, "insertPluginResIds, resIdList is not present");
            return;
        }
        List<String> resIdList = resIdListOptional.get();
        // A failed insertion is logged and the loop moves on, so one bad name does not stop the
        // rest.
        for (String resId : resIdList) {
            if (insertResourceInformation(resId)) {
                continue;
            }
            HiAILog.e(TAG4, "insertPluginResIds, insertion failed, resId: " + resId);
        }
    }

    @Override
    public boolean syncAlgorithmVersion(Map<String, AlgorithmVersion.ModelInfo> modelInfoMap) {
        List<ResourceInformation> resourceInformationList = getEngineModelInfoList();
        // An unavailable proxy yields an empty list rather than null, so this branch only catches
        // a null query result. With no proxy, the sync returns true without touching any record.
        if (resourceInformationList == null) {
            HiAILog.e(TAG4, "getEngineModelInfoList failed");
            return false;
        }
        boolean result = syncAlgorithmVersionInternal(modelInfoMap, resourceInformationList);
        return result;
    }
}
