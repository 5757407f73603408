/*
 * Starts a download for each model resource in a request and passes the dispatcher's callbacks on
 * to a download view. startDownload first raises notifications, on watch devices only, and then
 * hands every ModelResourceInfo to the shared ModelDownloadDispatcher. Each hand-off carries a
 * listener that forwards progress, state changes and completion to the view. The base class binds
 * the view to this presenter and keeps the request for cache release and timestamp recording.
 */
package com.huawei.hiai.ui;

import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.download.ModelDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.watch.WatchDialogActivity;
import com.huawei.hiai.ui.watch.common.WatchNotificationManager;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;

public class ModelDownloadPresenter extends ResourceDownloadPresenter implements DownloadPresenter {
    private DownloadView view;

    /**
     * Keeps the request at its model-specific type, because the base class holds it only as
     * ResourceDownloadRequest; getModelResourceInfoList and getCallerInfo are read from this
     * field.
     */
    private ModelResourceRequest request2;

    public ModelDownloadPresenter(ModelResourceRequest request, DownloadView view) {
        super(request, view);
        this.request2 = request;
        this.view = view;
    }

    @Override
    public void startDownload() {
        // The notifications are raised before any download is dispatched; on any other product
        // type this step only logs and returns.
        showWatchDialog();
        request2.getModelResourceInfoList().stream().forEach(this::downloadModel);
    }

    private void showWatchDialog() {
        if (!TextUtils.equals(ProductTypeUtil.getProductType(), "watch")) {
            HiAILog.e("ModelDownloadPresenter", "current device is not watch");
            return;
        }
        WatchOnGoingNotificationManager.getInstance()
                .showProgressNotification(
                        WatchDialogActivity.class, "model_download_dialog", 0);
        // The progress notification is already shown at this point, so each early return below
        // skips only the second notification.
        CallerInfo callerInfo = request2.getCallerInfo();
        if (callerInfo == null) {
            HiAILog.e("ModelDownloadPresenter", "callerInfo is null");
            return;
        }
        String mClientPackageName = callerInfo.getClientAppName();
        if (TextUtils.isEmpty(mClientPackageName)) {
            HiAILog.e("ModelDownloadPresenter", "clientName is empty");
            return;
        }
        WatchNotificationManager.getInstance().notifyPluginInstalled(
                11112,
                2131755336, mClientPackageName);
    }

    private void downloadModel(ModelResourceInfo modelResourceInfo) {
        // Each model gets its own listener, but every listener forwards to the same view. The view
        // therefore receives callbacks for all models in the request, each tagged with its
        // downloadId.
        ModelDownloadDispatcher.getInstance().download(modelResourceInfo, new IDownloadViewerListener() {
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
        // This runs as soon as download() returns, so it records that the resource was handed
        // over, not that it finished.
        HiAILog.d("ModelDownloadPresenter", "dispatcher foreground resid is " + modelResourceInfo.getResourceId());
    }
}
