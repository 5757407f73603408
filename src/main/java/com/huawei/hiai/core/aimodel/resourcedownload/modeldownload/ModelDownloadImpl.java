/*
 * Validates a model download request and sends it to a foreground or background strategy. A null
 * request, a request with an empty resource list, or one without caller info is dropped with only
 * a log line. When the device or agent cannot download, each listed resource gets result -3
 * through ModelRequestCallbackManager. A non-car caller in the foreground goes to
 * foregroundStrategy; every other caller goes to backgroundStrategy. The request's cache is
 * released afterwards.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.modeldownload;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownload;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * model download concrete implementation
 *
 */
public class ModelDownloadImpl extends ResourceDownload {
    private static final String TAG = ModelDownloadImpl.class.getSimpleName();

    public void resourceDownload(ModelResourceRequest modelResourceRequest) {
        if (modelResourceRequest == null || modelResourceRequest.getModelResourceInfoList().isEmpty()
                || modelResourceRequest.getCallerInfo() == null) {
            HiAILog.e(TAG, "parameters is invalid");
            return;
        }
        CallerInfo callerInfo = modelResourceRequest.getCallerInfo();
        // Both checks come from the ResourceDownload base class. The -3 broadcast removes the
        // callback lists of every listed resource id, so each waiting client is answered.
        if (!isDeviceDownloadSupported() || !isAgentSupportDownload()) {
            HiAILog.i(TAG, "system or agent may be not support");
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -3);
            return;
        }

        boolean isAppForeground =
                AppUtil.isAppForeground(AppContextHolder.getAppContext(), callerInfo.getClientPackageName());
        HiAILog.d(TAG, callerInfo.getClientPackageName() + "isAppForeground: " + isAppForeground);
        ModelDownloadStrategyImpl downloadStrategy = new ModelDownloadStrategyImpl();
        // Car devices always take the background path, even when the calling app is in the
        // foreground.
        if (!SilentUpdateUtil2.isCarDevice() && isAppForeground) {
            downloadStrategy.foregroundStrategy(modelResourceRequest);
        } else {
            downloadStrategy.backgroundStrategy(modelResourceRequest);
        }
        // Runs as soon as the strategy call returns, even though the foreground dialogs first post
        // a size query to a handler thread and finish later.
        releaseCache(modelResourceRequest);
    }
}
