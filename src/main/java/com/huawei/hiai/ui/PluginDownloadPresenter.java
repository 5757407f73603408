/*
 * Turns the plugin download dialog's button presses, dismissal and the current network state into
 * dispatcher calls and failure broadcasts. The positive button starts a foreground download at
 * once on Wi-Fi, or asks for data-flow confirmation on mobile or hotspot. The negative button
 * broadcasts a failure, releases the request cache and records a caller timestamp. It then either
 * finishes the host activity or offers the auto-update dialog. The clicked flag lets checkClicked
 * report a failure only when neither button was pressed.
 */
package com.huawei.hiai.ui;

import android.content.Context;

import com.huawei.hiai.core.aimodel.download.PluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.ui.common.PluginPresenter;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.utils.ResourceRequestUtil;

public class PluginDownloadPresenter extends ResourceDownloadPresenter implements PluginPresenter {

    private static final String TAG6 = "g";
    private PluginResourceRequest request3;
    private PresenterView view;
    /**
     * Both click handlers set this and nothing clears it; only checkClicked reads it.
     */
    private boolean clicked = false;

    public PluginDownloadPresenter(PluginResourceRequest request, PresenterView view) {
        super(request, view);
        this.request3 = request;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void startDownload() {
        HiAILog.e(TAG6, "isWifiConnected");
        PluginDownloadDispatcher.getInstance().downloadPluginForeground(request3);
    }

    @Override
    public void handleNegativeClicked(Context context) {
        clicked = true;
        PluginManager2.getInstance().broadcastRequestFail(request3, 3000);
        releaseCache2();
        recordTimestamp(context);
        // If any plugin is still out of date, the host activity is finished. Only when all plugins
        // are current and auto-update is off is the auto-update dialog shown instead.
        if (!ResourceRequestUtil.allPluginsUpToDate(request3)) {
            runDialogAction(view.getOperateAction());
        } else {
            if (AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled()) {
                return;
            }
            HiAILog.i(TAG6, "getAutoUpdateModelState false");
            view.setAutoUpdate(false);
            view.getOperateAction().showAutoUpdateDialog();
        }
    }

    @Override
    public void handlePositiveClicked(Context context) {
        clicked = true;
        // Network state cannot be checked without a context, so the request is failed with -1
        // rather than the 3000 used by the other failure paths.
        if (context == null) {
            PluginManager2.getInstance().broadcastRequestFail(request3, -1);
            return;
        }
        // Mobile and hotspot are tested before Wi-Fi, so when both report connected the data-flow
        // dialog is shown rather than a download started.
        if (NetworkUtil.isMobileConnected(context)
                || NetworkUtil.isHotSpotConnected(context)) {
            HiAILog.d(TAG6, "handlePositiveClicked, use data flow");
            view.setAutoUpdate(false);
            view.getOperateAction().showDataFlowDialog();
        } else if (NetworkUtil.isWifiConnected(context)) {
            HiAILog.d(TAG6, "handlePositiveClicked, use wifi");
            startDownload();
            view.setAutoUpdate(true);
        } else {
            // With no network nothing is broadcast; because clicked is already true, a later
            // checkClicked will not fail the request either.
            HiAILog.d(TAG6, "handlePositiveClicked, no network");
        }
    }

    @Override
    public void checkClicked() {
        if (!clicked) {
            HiAILog.d(TAG6, "isClicked is false.");
            PluginManager2.getInstance().broadcastRequestFail(request3, 3000);
        }
    }

    @Override
    public void onDismiss() {
        // Unlike checkClicked, this broadcasts the failure whatever the clicked flag says, and it
        // also releases the request cache.
        PluginManager2.getInstance().broadcastRequestFail(request3, 3000);
        releaseCache2();
    }
}
