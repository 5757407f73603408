/*
 * Starts a download for each resource detail of a resource-package request and forwards the
 * dispatcher's callbacks to a download view. startDownload does nothing when the detail list is
 * missing or empty or no HTTP client is available. Otherwise it raises the watch notifications
 * where they apply and walks the details in order. Each unusable entry is reported as failed
 * through the callback manager, and every other entry goes with the request flag to
 * ResPackageDownloadDispatcher. This class does not extend ResourceDownloadPresenter, so its
 * cache-release and timestamp hooks do nothing.
 */
package com.huawei.hiai.ui;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.download.ResPackageDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.watch.WatchDialogActivity;
import com.huawei.hiai.ui.watch.common.WatchNotificationManager;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;
import com.huawei.hiai.utils.UrlUtil2;

public class ResPackageDownloadPresenter implements DownloadPresenter {
    private DownloadView view;
    private ResPackageRequest request;

    public ResPackageDownloadPresenter(ResPackageRequest request, DownloadView view) {
        this.request = request;
        this.view = view;
        // Binds itself to the view so the view can call startDownload later.
        view.setPresenter(this);
    }

    @Override
    public void startDownload() {
        if (request.getResDetails() == null) {
            HiAILog.e("ResPackageDownloadPresenter", "getResDetails is null");
            return;
        }
        // Without an HTTP client the method returns before anything else runs, so neither a
        // notification nor a failure broadcast is produced.
        if (UrlUtil2.getHttpClient() == null) {
            HiAILog.e("ResPackageDownloadPresenter", "httpClient is null");
            return;
        }
        if (request.getResDetails() == null || request.getResDetails().isEmpty()) {
            HiAILog.e("ResPackageDownloadPresenter", "resDetails is empty");
            return;
        }
        // The notifications are raised once for the whole request, before the loop starts.
        showWatchDialog();
        for (int i = 0; i < request.getResDetails().size(); i++) {
            ResDetail resDetail = request.getResDetails().get(i);
            // A bad entry does not stop the loop: it is broadcast with -401, possibly as a null
            // detail, and the remaining entries still download.
            if (resDetail == null || resDetail.getResUrl() == null) {
                HiAILog.e("ResPackageDownloadPresenter", "resDetail is null or resDetail ResUrl is null");
                ResPackageRequestCallbackManager.getInstance().broadcastResult(resDetail, -401, null);
            } else {
                ResPackageDownloadDispatcher.getInstance().executeDownload(resDetail, request.getRequestFlag(), new IDownloadViewerListener() {
                    @Override
                    public void onComplete(int pkgSize, int downloadId) {
                        view.onComplete(pkgSize, downloadId);
                    }

                    @Override
                    public void onDownloadChanged(int resultCode, int downloadId) {
                        view.onDownloadChanged(resultCode, downloadId);
                    }

                    @Override
                    public void onProgress(int percent, int status, int downloadId) {
                        view.onProgress(percent, status, downloadId);
                    }
                });
            }
        }
    }

    private void showWatchDialog() {
        if (!TextUtils.equals(ProductTypeUtil.getProductType(), "watch")) {
            HiAILog.e("ResPackageDownloadPresenter", "current device is not watch");
            return;
        }
        WatchOnGoingNotificationManager.getInstance()
                .showProgressNotification(
                        WatchDialogActivity.class, "resPackage_download_dialog", 0);
        // The caller info comes from the callback manager's current caller, not from the request
        // object as it does for models.
        CallerInfo callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        if (callerInfo == null) {
            HiAILog.e("ResPackageDownloadPresenter", "CallerInfo is empty");
            return;
        }
        String mClientPackageName = callerInfo.getClientAppName();
        if (TextUtils.isEmpty(mClientPackageName)) {
            HiAILog.e("ResPackageDownloadPresenter", "mClientPackageName is empty");
            return;
        }
        WatchNotificationManager.getInstance().notifyPluginInstalled(
                11115,
                2131755336, mClientPackageName);
    }

    /**
     * Both Presenter hooks are empty for resource packages, so calling them has no effect.
     */
    @Override
    public void releaseCache2() {
    }

    @Override
    public void recordTimestamp(Context context) {
    }
}
