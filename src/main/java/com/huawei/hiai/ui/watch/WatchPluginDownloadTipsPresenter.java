/*
 * Presenter behind the watch plugin tips dialog, which turns each user reply into a failure
 * broadcast through PluginManager2 or into a plugin download action. The constructor hands itself
 * to the view with setPresenter. Cancel, back and a dismissal without any button press all
 * broadcast code 3000, while a missing context broadcasts -1. The clicked flag keeps onDismissed
 * from broadcasting after a button press.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;

public class WatchPluginDownloadTipsPresenter extends ResourceDownloadPresenter implements WatchDialogPresenter {
    private static final String TAG = "PluginDownloadHandlePresenter";
    /**
     * Set by either button and read only in onDismissed.
     */
    private boolean clicked = false;
    private PresenterView dialog;
    private PluginResourceRequest request;

    public WatchPluginDownloadTipsPresenter(PluginResourceRequest resourceRequest, PresenterView view) {
        super(resourceRequest, view);
        this.request = resourceRequest;
        this.dialog = view;
        view.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        this.clicked = true;
        // The failure is broadcast first, then the cache is released and the timestamp recorded,
        // and last the operate action runs.
        PluginManager2.getInstance().broadcastRequestFail(this.request, 3000);
        releaseCache2();
        recordTimestamp(context);
        runDialogAction(this.dialog.getOperateAction());
    }

    @Override
    public void handlePositive(Context context) {
        HiAILog.i(TAG, "handlePositiveClicked called");
        this.clicked = true;
        // With no context the request fails with -1 and no network check is made.
        if (context == null) {
            PluginManager2.getInstance().broadcastRequestFail(this.request, -1);
            return;
        }
        DialogAction action = this.dialog.getOperateAction();
        if (action == null) {
            HiAILog.e(TAG, "action is null");
        } else if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context) || NetworkUtil.isBluetoothProxy(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, data flow");
            this.dialog.setAutoUpdate(false);
            action.downloadPluginsWithMobileData();
        } else if (NetworkUtil.isWifiConnected(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, wifi");
            this.dialog.setAutoUpdate(false);
            action.downloadPluginsWithWifi();
        } else {
            HiAILog.e(TAG, "handlePositiveClicked, no network");
        }
    }

    @Override
    public void onDismissed() {
        if (!this.clicked) {
            HiAILog.d(TAG, "isClicked is false");
            PluginManager2.getInstance().broadcastRequestFail(this.request, 3000);
        }
    }

    @Override
    public void handleBack(Context context) {
        // Releases the cache but neither records a timestamp nor sets clicked.
        PluginManager2.getInstance().broadcastRequestFail(this.request, 3000);
        releaseCache2();
    }
}
