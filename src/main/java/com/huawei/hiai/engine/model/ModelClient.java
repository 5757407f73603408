/*
 * Contract shared by the proxy and the management clients: connection handling, resource records,
 * model subscriptions, model path or byte lookup and algorithm version sync. It also declares two
 * callbacks, one reporting a deletion result and one reporting a model size.
 */
package com.huawei.hiai.engine.model;

import com.huawei.hiai.core.aimodel.AlgorithmVersion;
import com.huawei.hiai.pdk.aimodel.AiModelBean;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.aimodel.ModelUpInfo;

import java.util.List;
import java.util.Map;

/**
 * 模型对外方法
 */
public interface ModelClient {
    void insertPluginResources();

    void subscribeModel(ModelUpInfo modelUpInfo, IRecordObserverCallback callback);

    void unSubscribeModel(ModelUpInfo modelUpInfo);

    List<String> getSupportedAppVersion(String resId);

    void connect();

    /**
     * ModelClientProxy answers an empty string here when it has no client, so callers should read
     * "" as no path.
     */
    String requestModelPath(long modelFlag, boolean isFileMode);

    void disConnect();

    List<AiModelBean> requestModelsByBusiDomain(String busiDomain, boolean isFileModeQuery);

    /**
     * The proxy falls back to -1 here but to 0 for getAppVersion, so the two defaults differ.
     */
    long getResourceVersionCode(String resId);

    int getAppVersion(String resId);

    boolean syncAlgorithmVersion(Map<String, AlgorithmVersion.ModelInfo> modelInfoMap);

    boolean insertResourceInformation(String resId);

    boolean isConnect();

    boolean setAutoUpdateModelState(boolean allowed);

    void updateResourceInformation(String resId, int appVersion);

    byte[] requestModelBytes(long modelFlag);

    /**
     * 在删除模型的回调
     */
    interface DeleteCallBack {
        /**
         * onDeleted 删除结果
         * @param isSuccess boolean
         */
        void onDeleted(boolean isSuccess);
    }

    /**
     * 在查找模型大小的回调
     */
    interface QueryCallBack {
        /**
         * onSizeQueried 查找模型大小成功
         * @param sizeOfByte long
         */
        void onSizeQueried(long sizeOfByte);
    }
}
