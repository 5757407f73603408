/*
 * Chooses the background or foreground download strategy for a resource package request, based on
 * whether the calling client's package is in the foreground. A background client, or any car
 * device, goes to ResPackageDownloadStrategyImpl.backgroundStrategy. A foreground client on any
 * other device goes to foregroundStrategy. Each call creates a fresh strategy instance.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownload;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * ResPackage download implementation class
 *
 */
public class ResPackageDownloadImpl extends ResourceDownload {
    private static final String TAG = "ResPackageDownloadImpl";

    /**
     * Returns without ever calling the callback when caller info or the callback is null, so the
     * caller gets no result in that case. The request itself is passed on unchecked.
     */
    void resourceDownload(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        if (callerInfo == null || loadResPackageCallback == null) {
            HiAILog.e(TAG, "parameters is invalid");
            return;
        }
        boolean isForeground = AppUtil.isAppForeground(AppContextHolder.getAppContext(),
            callerInfo.getClientPackageName());
        ResPackageDownloadStrategyImpl downloadStrategy = new ResPackageDownloadStrategyImpl();
        if (!isForeground || SilentUpdateUtil2.isCarDevice()) { // Silent strategy
            HiAILog.i(TAG, "downloadStrategy is background");
            downloadStrategy.backgroundStrategy(resPackageRequest, callerInfo, loadResPackageCallback);
        } else {
            HiAILog.i(TAG, "downloadStrategy is Foreground");
            downloadStrategy.foregroundStrategy(resPackageRequest, callerInfo, loadResPackageCallback);
        }
    }
}
