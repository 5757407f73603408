/*
 * Reports whether model download is supported, by reading a system property once at construction
 * and by asking a ResourceAgentImpl, and forwards cache release for a request.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;

/**
 * resource download logic
 */
public class ResourceDownload {
    private static final String TAG = ResourceDownload.class.getSimpleName();

    private static final String MODEL_DOWNLOAD_PROPERTY_KEY = "persist.ai.engine.manual.download.model";

    private static final String MODEL_DOWNLOAD_PROPERTY_SUPPORTED_VALUE = "1";

    private static final String MODEL_DOWNLOAD_PROPERTY_DEFAULT_VALUE = "1";

    private boolean isModelDownloadSupported;

    private IResourceAgent mResourceAgent;

    public ResourceDownload() {
        // The default value equals the supported value, so a device without the property counts as
        // supported; any other set value turns support off.
        isModelDownloadSupported = MODEL_DOWNLOAD_PROPERTY_SUPPORTED_VALUE.equals(getModelDownloadProperty());
        mResourceAgent = new ResourceAgentImpl();
    }

    private static String getModelDownloadProperty() {
        String propertyValue = SystemPropertiesUtil.getProp(MODEL_DOWNLOAD_PROPERTY_KEY, MODEL_DOWNLOAD_PROPERTY_DEFAULT_VALUE);
        HiAILog.i(TAG, "getModelDownloadProperty: " + propertyValue);
        return propertyValue;
    }

    /**
     * check if resource download function is supported
     */
    protected boolean isAgentSupportDownload() {
        // Delegates to the agent created in the constructor.
        return mResourceAgent.isSupportDownload();
    }

    protected boolean isDeviceDownloadSupported() {
        HiAILog.i(TAG, "isSupported: " + isModelDownloadSupported);
        return isModelDownloadSupported;
    }

    protected void releaseCache(ResourceDownloadRequest resourceDownloadRequest) {
        // Releases through a newly created ResourceAgentImpl instead of the mResourceAgent field.
        new ResourceAgentImpl().releaseCache(resourceDownloadRequest);
    }
}
