/*
 * Base for resource downloads that pairs a device-level switch with the resource agent's own
 * support check. The switch is a system property read once in the constructor and cached, so an
 * existing instance does not see later property changes. releaseCache hands a finished request to
 * a resource agent so it can drop that request's cached files.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 服务请求模型资源实现类
 * <p>
 * 提供远程模型下载的具体实现功能
 */
public class AbsResourceDownload {
    private static final String TAG = AbsResourceDownload.class.getSimpleName();

    private static final String MODEL_DOWNLOAD_PROPERTY_KEY = "persist.ai.engine.manual.download.model";

    private static final String MODEL_DOWNLOAD_PROPERTY_SUPPORTED_VALUE = "1";

    /**
     * The default equals the supported value, so a device without the property counts as
     * supporting download.
     */
    private static final String MODEL_DOWNLOAD_PROPERTY_DEFAULT_VALUE = "1";

    private IResourceAgent mResourceAgent;

    private boolean mIsModelDownloadSupported;

    /**
     * 模型下载初始化
     */
    public AbsResourceDownload() {
        // Only the exact string "1" enables download; any other value, such as "0" or "true",
        // disables it.
        mIsModelDownloadSupported = MODEL_DOWNLOAD_PROPERTY_SUPPORTED_VALUE.equals(getModelDownloadProperty());
        mResourceAgent = new ResourceAgentImpl();
    }

    /**
     * 是否是支持模型下载，读系统属性阈值
     *
     * @return boolean 是否支持模型下载
     */
    protected boolean isDeviceDownloadSupported() {
        HiAILog.i(TAG, "isSupported: " + mIsModelDownloadSupported);
        return mIsModelDownloadSupported;
    }

    /**
     * 获取系统模型下载系统属性
     *
     * @return String 模型下载系统属性
     */
    private static String getModelDownloadProperty() {
        String property = SystemPropertiesUtil.getProp(MODEL_DOWNLOAD_PROPERTY_KEY,
            MODEL_DOWNLOAD_PROPERTY_DEFAULT_VALUE);
        HiAILog.i(TAG, "getModelDownloadProperty: " + property);
        return property;
    }

    /**
     * 是否支持模型下载
     *
     * @return boolean 是否支持模型下载
     */
    protected boolean isAgentSupportDownload() {
        // Delegates to the agent created in the constructor; this result is not combined with the
        // property switch here.
        return mResourceAgent.isSupportDownload();
    }

    /**
     * 模型下载完成，删除缓存文件
     *
     * @param request 资源下载包request
     */
    protected void releaseCache(ResourceDownloadRequest request) {
        new ResourceAgentImpl().releaseCache(request);
    }
}
