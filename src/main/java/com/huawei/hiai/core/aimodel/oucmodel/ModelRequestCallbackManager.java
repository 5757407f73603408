package com.huawei.hiai.core.aimodel.oucmodel;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;

/**
 * 服务请求模型资源回调管理类
 */
public class ModelRequestCallbackManager {

    private static final String TAG = ModelRequestCallbackManager.class.getSimpleName();

    public static final int RESID_LIST_INIT_CAPACITY = 16;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, thread-safely
     * and without explicit locking.
     */
    private static final class InstanceHolder {
        static final ModelRequestCallbackManager INSTANCE = new ModelRequestCallbackManager();
    }

    /**
     * 获得ModelRequestCallbackManager实例
     *
     * @return ModelRequestCallbackManager
     */
    public static ModelRequestCallbackManager getInstance() {
        // Every call returns the same instance.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 上报结果
     *
     * @param resId 资源标识
     * @param errorCode 错误码
     * @param result 应答消息
     */
    public void broadcastResult(String resId, int errorCode, String result) {
    }

    /**
     * 上报结果
     *
     * @param request 资源下载request
     * @param errorCode 错误码
     */
    public void broadcastResult(ResourceDownloadRequest request, int errorCode) {
    }
}
