/*
 * Starts a foreground plugin download on the watch and posts notifications about it. startDownload
 * first posts an ongoing notification and then one of two messages, chosen by whether all
 * requested plugins are already up to date. It then hands the request to
 * WatchPluginDownloadDispatcher with a listener that forwards every callback to the progress view.
 * The listener is never removed here, and progressView is not null-checked.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.download.watch.WatchPluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.watch.common.WatchNotificationManager;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;
import com.huawei.hiai.utils.ResourceRequestUtil;

import java.util.Optional;

/**
 * 插件下载Presenter(彩盒)
 */
public class WatchPluginDownloadPresenter extends ResourceDownloadPresenter implements DownloadPresenter {
    private static final String TAG = "WatchPluginDownloadPresenter";
    private PluginResourceRequest request7;
    private DownloadView progressView;

    public WatchPluginDownloadPresenter(PluginResourceRequest request, DownloadView progressView) {
        super(request, progressView);
        // 初始化赋值
        this.request7 = request;
        this.progressView = progressView;
    }

    private void showStartTips() {
        // 创建Ongoing通知
        WatchOnGoingNotificationManager.getInstance().showOngoingNotification(WatchDialogActivity.class,
            "plugin_download_dialog", request7, 0);

        Optional<String> stringOptional = DialogFragmentPresenterUtil.resolveClientAppName(request7);
        if (!stringOptional.isPresent()) {
            HiAILog.e(TAG, "stringOptional is null");
            return;
        }
        String clientAppName = stringOptional.get();
        // When all plugins are up to date, the first notification id and string pair is used.
        // Otherwise the second pair is used.
        if (ResourceRequestUtil.allPluginsUpToDate(request7)) {
            WatchNotificationManager.getInstance().notifyPluginInstalled(11113,
                2131755338, clientAppName);
        } else {
            WatchNotificationManager.getInstance().notifyPluginInstalled(11114,
                2131755155, clientAppName);
        }
    }

    @Override
    public void startDownload() {
        // 显示通知，进行下载
        showStartTips();
        // 进行下载
        WatchPluginDownloadDispatcher.getInstance().downloadPluginForeground(request7, new IDownloadViewerListener() {
            @Override
            public void onComplete(int requestId, int errCode) {
                progressView.onComplete(requestId, errCode);
            }

            @Override
            public void onDownloadChanged(int requestId, int total) {
                progressView.onDownloadChanged(requestId, total);
            }

            @Override
            public void onProgress(int requestId, int progress, int total) {
                progressView.onProgress(requestId, progress, total);
            }
        });
    }
}
