/*
 * Attaches a watch progress view to the download dispatcher that is already running for a given
 * resource type; it does not start a download itself. startDownload chooses a dispatcher singleton
 * from the resourceType string. If that dispatcher is not downloading, it finishes the screen.
 * Otherwise it pushes the current task counts while unzip or install is underway and registers a
 * listener that forwards the dispatcher's callbacks to the view. detach clears the view and
 * removes the listener, and any callback that arrives after that is dropped.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.download.BaseDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.ModelDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.ResPackageDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.watch.WatchPluginDownloadDispatcher;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;

/**
 * 彩盒手表资源下载进度Presenter
 */
public class WatchDownloadProgressPresenter implements DownloadPresenter {
    private static final String TAG = "WatchDownloadProgressPresenter";
    private DownloadView view;
    private String resourceType;
    /**
     * Stays null until startDownload matches a known type. refreshTaskInfo and
     * registerViewerListener are reached only after a null check on it.
     */
    private BaseDownloadDispatcher dispatcher;

    public WatchDownloadProgressPresenter(DownloadView view, String resourceType) {
        this.view = view;
        this.resourceType = resourceType;
        this.view.setPresenter(this);
    }

    @Override
    public void recordTimestamp(Context context) {
        // 不需要实现
    }

    @Override
    public void releaseCache2() {
        // 不需要实现
    }

    /**
     * Only WatchDownloadProgressFragment views receive the task-number array. Other DownloadView
     * types are skipped.
     */
    private void refreshTaskInfo() {
        if (dispatcher.isUnzipOrInstalling()) {
            HiAILog.i(TAG, "current file Unziping or Installing");
            if (view instanceof WatchDownloadProgressFragment) {
                WatchDownloadProgressFragment progressFragment = (WatchDownloadProgressFragment) this.view;
                progressFragment.updateProgressFromArray(dispatcher.getTaskNumberInfo());
            }
        }
    }

    private void registerViewerListener() {
        // Each callback reads the view field at the moment it is called, so once detach has
        // cleared the field, any callback that still arrives does nothing.
        dispatcher.setDownloadViewerListener(new IDownloadViewerListener() {
            @Override
            public void onComplete(int requestId, int errCode) {
                if (WatchDownloadProgressPresenter.this.view != null) {
                    WatchDownloadProgressPresenter.this.view.onComplete(requestId, errCode);
                }
            }

            @Override
            public void onDownloadChanged(int requestId, int total) {
                if (WatchDownloadProgressPresenter.this.view != null) {
                    WatchDownloadProgressPresenter.this.view.onDownloadChanged(requestId, total);
                }
            }

            @Override
            public void onProgress(int requestId, int progress, int total) {
                if (WatchDownloadProgressPresenter.this.view != null) {
                    WatchDownloadProgressPresenter.this.view.onProgress(requestId, progress, total);
                }
            }
        });
    }

    @Override
    public void startDownload() {
        if (this.resourceType == null) {
            HiAILog.e(TAG, "resourceType is null");
            return;
        }
        // An unrecognized type leaves the dispatcher as it was, which on a first call is null, so
        // the method logs and returns.
        switch (this.resourceType) {
            case "model_download_dialog":
                dispatcher = ModelDownloadDispatcher.getInstance();
                break;
            case "resPackage_download_dialog":
                dispatcher = ResPackageDownloadDispatcher.getInstance();
                break;
            case "plugin_download_dialog":
                dispatcher = WatchPluginDownloadDispatcher.getInstance();
                break;
            default:
                break;
        }
        if (dispatcher == null) {
            HiAILog.e(TAG, "mDownloadDispatcher is null");
            return;
        }
        // If the dispatcher is not downloading, the fragment view is finished and no listener is
        // registered.
        if (!dispatcher.isDownloadingState()) {
            if (view instanceof WatchDownloadProgressFragment) {
                WatchDownloadProgressFragment progressFragment = (WatchDownloadProgressFragment) view;
                progressFragment.finishActivity();
            }
            HiAILog.e(TAG, "download complete, finish activity");
            return;
        }
        // Task info is pushed before the listener is registered, so the view shows the current
        // counts before the first callback arrives.
        refreshTaskInfo();
        registerViewerListener();
    }

    public void detach() {
        // The view is cleared before the listener is removed, so callbacks in between find null
        // and are ignored.
        view = null;
        if (dispatcher != null) {
            dispatcher.removeDownloadViewerListener();
        }
    }
}
