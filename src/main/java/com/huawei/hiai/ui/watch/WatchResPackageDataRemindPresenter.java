/*
 * Presenter for the watch data reminder dialog before a resource package download. Cancel, back
 * and dismissal without a tap broadcast -6 through ResPackageRequestCallbackManager. Confirm
 * starts the download through the view's DialogAction without checking the network again.
 * runAction and releaseCache2 have empty bodies, so cancelling finishes nothing here.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;

/**
 * "资源包下载"数据提醒的执行类
 */
public class WatchResPackageDataRemindPresenter implements WatchDialogPresenter {
    private static final String TAG = "WatchResPackageDataRemindPresenter";
    private ResPackageRequest request;
    private PresenterView dialog;
    /**
     * Set to true by either button before its early returns, so onDismissed stays silent after any
     * tap.
     */
    private boolean clicked = false;

    public WatchResPackageDataRemindPresenter(ResPackageRequest request,
                                              PresenterView dialog) {
        this.request = request;
        this.dialog = dialog;
        this.dialog.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        // 点击取消按钮，不升级
        HiAILog.i(TAG, "data remind dialog, handleNegativeClicked called");
        clicked = true;
        // The -6 result is broadcast before the timestamp is recorded.
        ResPackageRequestCallbackManager.getInstance().broadcastResult(this.request, -6);

        // 记录Dialog弹出的时间戳
        recordTimestamp(context);
        // 执行操作
        runAction(dialog.getOperateAction());
    }

    @Override
    public void releaseCache2() {
    }

    @Override
    public void handlePositive(Context context) {
        // 点击确认升级按钮，升级
        clicked = true;
        if (context == null) {
            // The null-context result is -1. Because clicked is already set, dismissal adds no -6.
            ResPackageRequestCallbackManager.getInstance().broadcastResult(this.request, -1);
            HiAILog.e(TAG, "context is null");
            return;
        }

        DialogAction action = dialog.getOperateAction();
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }

        // Automatic update is turned off before the download is handed to the action.
        dialog.setAutoUpdate(false);
        action.startResPackageDownload();
    }

    @Override
    public void onDismissed() {
        if (!clicked) {
            HiAILog.i(TAG, "isClicked is false");
            ResPackageRequestCallbackManager.getInstance().broadcastResult(this.request, -6);
        }
    }

    @Override
    public void handleBack(Context context) {
        // 取消资源包下载
        HiAILog.i(TAG, "data remind dialog, handleBackPressed called");
        // Back does not set clicked, so a later dismissal also broadcasts -6.
        ResPackageRequestCallbackManager.getInstance().broadcastResult(this.request, -6);
        recordTimestamp(context);
    }

    @Override
    public void recordTimestamp(Context context) {
        DialogFragmentPresenterUtil.recordDialogShown(context);
    }

    /**
     * The body is empty, so the action passed in by handleNegative is not used.
     */
    public void runAction(DialogAction action) {
    }
}
