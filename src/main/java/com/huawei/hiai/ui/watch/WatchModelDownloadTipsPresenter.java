/*
 * Presenter behind the watch model download tips dialog, which turns each user reply into a result
 * broadcast through ModelRequestCallbackManager or into a download action. The constructor hands
 * itself to the view with setPresenter, which is how the fragment gets its presenter. Both buttons
 * set clicked, so onDismissed sends the -6 result only when the dialog closes without a button
 * press. handleBack sends -6 every time it is called.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;

public class WatchModelDownloadTipsPresenter extends ResourceDownloadPresenter implements WatchDialogPresenter {
    private static final String TAG = "ModelDownloadHandlePresenter";
    /**
     * Becomes true once either button is pressed, and suppresses the -6 broadcast in onDismissed.
     */
    private boolean clicked = false;
    private PresenterView dialog;
    private ModelResourceRequest request;

    public WatchModelDownloadTipsPresenter(ModelResourceRequest resourceRequest, PresenterView view) {
        super(resourceRequest, view);
        this.request = resourceRequest;
        this.dialog = view;
        view.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        this.clicked = true;
        // The result is broadcast first, then the timestamp is recorded and the cache released,
        // and last the view's operate action is run.
        ModelRequestCallbackManager.getInstance().broadcastResult(this.request, -6);
        recordTimestamp(context);
        releaseCache2();
        runDialogAction(this.dialog.getOperateAction());
    }

    @Override
    public void handlePositive(Context context) {
        HiAILog.i(TAG, "handlePositiveClicked called");
        this.clicked = true;
        // Without a context no network check is possible, so the request is answered with -1 and
        // no download starts.
        if (context == null) {
            ModelRequestCallbackManager.getInstance().broadcastResult(this.request, -1);
            return;
        }
        DialogAction action = this.dialog.getOperateAction();
        if (action == null) {
            HiAILog.e(TAG, "action is null");
        } else if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context) || NetworkUtil.isBluetoothProxy(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, data flow");
            // Auto-update on the view is turned off before the chosen download starts.
            this.dialog.setAutoUpdate(false);
            action.downloadModelsWithMobileData();
        } else if (NetworkUtil.isWifiConnected(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, wifi");
            this.dialog.setAutoUpdate(false);
            action.downloadModelsWithWifi();
        } else {
            HiAILog.e(TAG, "handlePositiveClicked, no network");
        }
    }

    @Override
    public void onDismissed() {
        if (!this.clicked) {
            HiAILog.d(TAG, "isClicked is false");
            ModelRequestCallbackManager.getInstance().broadcastResult(this.request, -6);
        }
    }

    @Override
    public void handleBack(Context context) {
        // Unlike handleNegative, this path does not run the view's operate action.
        ModelRequestCallbackManager.getInstance().broadcastResult(this.request, -6);
        releaseCache2();
        recordTimestamp(context);
    }
}
