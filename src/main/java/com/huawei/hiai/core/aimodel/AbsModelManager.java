/*
 * Shared base for model managers that read and update per-resource model records in
 * ModelDataManager and start model downloads. Subclasses supply the extra result data set for each
 * query result and the preset fields of a newly created record. The subscribe and unsubscribe
 * methods take a token from Binder.clearCallingIdentity and restore it on every return path.
 * queryModel reads the calling uid only for its log line.
 */
package com.huawei.hiai.core.aimodel;

import android.os.Binder;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelDownloadImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * AbsModelManager
 *
 */
public abstract class AbsModelManager implements IModelContract {
    private static final String TAG = "AbsModelManager";
    /**
     * Starting capacity for the request and result lists; the lists grow past it as needed.
     */
    protected static final int REQUEST_MODEL_LIST_INIT_CAPACITY = 8;

    /**
     * Builds one ModelResourceRequest from the caller package plus one ModelResourceInfo per name,
     * with only the resource id set, and hands it to a new ModelDownloadImpl. Duplicate names
     * produce duplicate entries, and an empty list still sends a request with no entries.
     */
    protected void downloadModel(List<String> resourceNameList, String packageName) {
        // 组装CallerInfo
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.setClientPackageName(packageName);
        callerInfo.setClientAppName(AppUtil.getClientAppName(AppContextHolder.getAppContext(), packageName));

        // 组装ModelResourceRequest
        ModelResourceRequest modelResourceRequest = new ModelResourceRequest();
        modelResourceRequest.setCallerInfo(callerInfo);

        // 组装ModelResourceInfo
        List<ModelResourceInfo> modelResourceInfoList = new ArrayList<>(REQUEST_MODEL_LIST_INIT_CAPACITY);
        resourceNameList.stream().forEach(resourceName -> {
            ModelResourceInfo item = new ModelResourceInfo();
            item.setResourceId(resourceName);
            modelResourceInfoList.add(item);
        });
        modelResourceRequest.setModelResourceInfoList(modelResourceInfoList);

        // 操作下载模块
        ModelDownloadImpl modelDownload = new ModelDownloadImpl();
        modelDownload.resourceDownload(modelResourceRequest);
    }

    /**
     * Subclass hook called for each result after its model path is set, given that path and the
     * requested resource name.
     */
    protected abstract void setModelQueryResultUri(ModelQueryResult modelResponse, String modelPath, String resourceName);

    /**
     * Returns one result for each name that has a subscribed record with the same name, in input
     * order. Names with no records, or with no subscribed match, are logged and left out, so the
     * list may be shorter than the input or empty.
     */
    protected List<ModelQueryResult> queryModel(List<String> resourceNameList) {
        HiAILog.d(TAG, "queryModel, resourceNameList:" + resourceNameList + ", calling uid:"
            + Binder.getCallingUid());
        List<ModelQueryResult> resultList = new ArrayList<>(REQUEST_MODEL_LIST_INIT_CAPACITY);
        for (String resourceName : resourceNameList) {
            List<ModelResource> modelMetaDataList = ModelDataManager.getInstance().queryModelMetaData(resourceName);
            if (modelMetaDataList == null || modelMetaDataList.isEmpty()) {
                HiAILog.e(TAG, "queryModel, empty modelMetaDataList");
                continue;
            }
            // 获取与resourceName匹配且已订阅的Model对象
            Optional<ModelResource> modelMetaDataOptional = modelMetaDataList.stream()
                .filter(e -> (e.getResourceName().equals(resourceName) && e.getSubscribe()))
                .findFirst();
            if (!modelMetaDataOptional.isPresent()) {
                HiAILog.e(TAG, "queryModel, modelMetaDataOptional not present");
                continue;
            }

            // 在ModelResponse中封装资源名、版本信息和路径
            ModelResource modelMetaData = modelMetaDataOptional.get();
            ModelQueryResult modelResponse = new ModelQueryResult();
            modelResponse.setResId(modelMetaData.getResourceName());
            // The record's version code is stored in the result code field.
            modelResponse.setResultCode(modelMetaData.getVersionCode());
            String modelPath = modelMetaData.getModelPath();
            modelResponse.setModelPath(modelPath);
            setModelQueryResultUri(modelResponse, modelPath, resourceName);
            resultList.add(modelResponse);
        }
        Binder.restoreCallingIdentity(Binder.clearCallingIdentity());
        return resultList;
    }

    /**
     * Subclass hook that fills default fields on a record about to be inserted for a new
     * subscription.
     */
    protected abstract void setModelMetaDataPreset(ModelResource model);

    /**
     * Returns the ModelDataManager write result when a record is written, or true when every
     * record is already subscribed. For example, with record A subscribed and record B not, only B
     * is flipped and saved. With neither subscribed, only A is changed in this call.
     */
    protected boolean subscribeModel(String resourceName, long originalIdentity) {
        // 如果没有订阅就进行数据库订阅操作
        List<ModelResource> modelMetaDataList = ModelDataManager.getInstance().queryModelMetaData(resourceName);
        if (modelMetaDataList == null || modelMetaDataList.isEmpty()) {
            // 未查询到resourceName对应的数据记录，新建并向数据库中插入此条记录
            ModelResource model = new ModelResource();
            model.setResourceName(resourceName);
            // Runs before the subscribe flag is set, so a preset cannot leave the new record
            // unsubscribed.
            setModelMetaDataPreset(model);
            model.setSubscribe(true);
            boolean subscribeModelRes = ModelDataManager.getInstance().updateModelMetaData(model);
            // Restored before each return so the caller's binder identity is back in place
            // whichever branch runs.
            Binder.restoreCallingIdentity(originalIdentity);
            return subscribeModelRes;
        } else {
            // 有订阅就直接返回
            for (ModelResource value : modelMetaDataList) {
                if (!value.getSubscribe()) {
                    value.setSubscribe(true);
                    boolean subscribeModelRes = ModelDataManager.getInstance().updateModelMetaData(value);
                    Binder.restoreCallingIdentity(originalIdentity);
                    return subscribeModelRes;
                }
            }
            Binder.restoreCallingIdentity(originalIdentity);
            return true;
        }
    }

    /**
     * Mirror of subscribeModel: it flips and saves only the first subscribed record. It returns
     * true without a write when there are no records or none is subscribed.
     */
    protected boolean unSubscribeModel(String resourceName, long originalIdentity) {
        // 如果已经订阅则进行数据库解订阅操作
        List<ModelResource> modelMetaDataList = ModelDataManager.getInstance().queryModelMetaData(resourceName);
        if (modelMetaDataList != null && !modelMetaDataList.isEmpty()) {
            for (ModelResource value : modelMetaDataList) {
                if (value.getSubscribe()) {
                    value.setSubscribe(false);
                    boolean unsubscribeModelRes = ModelDataManager.getInstance().updateModelMetaData(value);
                    Binder.restoreCallingIdentity(originalIdentity);
                    return unsubscribeModelRes;
                }
            }
        }
        Binder.restoreCallingIdentity(originalIdentity);
        return true;
    }
}
