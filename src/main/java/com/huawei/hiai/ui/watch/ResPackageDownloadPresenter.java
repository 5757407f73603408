/*
 * Drives the watch dialog that asks whether to download a resource package. Each user choice
 * becomes either a result broadcast through the shared ResPackageRequestCallbackManager singleton
 * or a call on the view's DialogAction. The constructor registers this presenter with the view, so
 * the view passed in must not be null. The clicked flag links the button handlers with
 * onDismissed: once either button has been pressed, a later dismissal broadcasts nothing more.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;

/**
 * "资源包下载"Dialog的Presenter
 */
public class ResPackageDownloadPresenter implements WatchDialogPresenter {
    private static final String TAG = "ResPackageDownloadHandlePresenter";
    private ResPackageRequest request;
    private PresenterView dialog;
    /**
     * Set to true by both button handlers before any early return, and read only by onDismissed.
     */
    private boolean clicked = false;

    public ResPackageDownloadPresenter(ResPackageRequest request, PresenterView dialog) {
        this.request = request;
        this.dialog = dialog;
        this.dialog.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        HiAILog.i(TAG, "tips dialog, handleNegativeClicked called");
        clicked = true;
        // Result code -6 is broadcast first, then the timestamp is recorded, and only then is the
        // activity finished through runAction.
        ResPackageRequestCallbackManager.getInstance().broadcastResult(request, -6);
        recordTimestamp(context);
        runAction(dialog.getOperateAction());
    }

    @Override
    public void releaseCache2() {
        // Dialog类不用
    }

    @Override
    public void handlePositive(Context context) {
        HiAILog.i(TAG, "handlePositiveClicked called");
        clicked = true;
        // A null context reports -1 instead. Because clicked is already true, the dismissal that
        // follows adds no second result.
        if (context == null) {
            ResPackageRequestCallbackManager.getInstance().broadcastResult(request, -1);
            return;
        }
        DialogAction action = dialog.getOperateAction();
        // With no action, the method returns without broadcasting anything. Since clicked is set,
        // onDismissed stays silent too.
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        // Mobile, hotspot and Bluetooth proxy links are checked before Wi-Fi. A device that
        // reports both mobile and Wi-Fi therefore gets the data reminder rather than an immediate
        // download.
        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context)
            || NetworkUtil.isBluetoothProxy(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, mobile or hotSpot");

            dialog.setAutoUpdate(false);
            action.showResPackageDataRemind();
        } else if (NetworkUtil.isWifiConnected(context)) {
            HiAILog.i(TAG, "handlePositiveClicked, wifi");
            dialog.setAutoUpdate(false);
            action.startResPackageDownload();
        } else {
            HiAILog.i(TAG, "Network no connection");
            ResPackageRequestCallbackManager.getInstance().broadcastResult(request, -4);
        }
    }

    @Override
    public void onDismissed() {
        // This only broadcasts -6 when neither button was pressed first.
        if (!clicked) {
            HiAILog.d(TAG, "isClicked is false");
            ResPackageRequestCallbackManager.getInstance().broadcastResult(request, -6);
        }
    }

    @Override
    public void handleBack(Context context) {
        HiAILog.i(TAG, "tips dialog, handleBackPressed called");
        // The back path records the timestamp and broadcasts -6. It does not set clicked or finish
        // the activity.
        recordTimestamp(context);
        ResPackageRequestCallbackManager.getInstance().broadcastResult(request, -6);
    }

    @Override
    public void recordTimestamp(Context context) {
        DialogFragmentPresenterUtil.recordDialogShown(context);
    }

    /**
     * The action is null when the view has none to give. In that case the activity is not finished
     * and only an error is logged.
     */
    public void runAction(DialogAction action) {
        if (action == null) {
            HiAILog.e(TAG, "activity action is null");
            return;
        }

        // finish Activity
        action.finishActivity();
    }
}
