/*
 * Presenter for the watch data reminder dialog before a model download. Cancel, back and dismissal
 * without a tap each report -6 through ModelRequestCallbackManager. Confirm stores the
 * isMobileDataNetwork preference and asks the view's DialogAction to start the model download. The
 * same request and dialog are also passed to ResourceDownloadPresenter, whose releaseCache2,
 * recordTimestamp and runDialogAction these handlers call.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

/**
 * "模型资源下载"Dialog的Presenter
 */
public class WatchModelDataRemindPresenter extends ResourceDownloadPresenter implements WatchDialogPresenter {
    private static final String TAG = "WatchModelDataRemindPresenter";
    /**
     * Kept with its concrete ModelResourceRequest type for the broadcastResult calls.
     */
    private ModelResourceRequest request5;
    private PresenterView dialog;
    private boolean clicked = false;

    public WatchModelDataRemindPresenter(ModelResourceRequest request, PresenterView dialog) {
        super(request, dialog);
        this.request5 = request;
        this.dialog = dialog;
        this.dialog.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        clicked = true;
        // The order is: broadcast the result, release the cache, record the timestamp, then run
        // the dialog action.
        ModelRequestCallbackManager.getInstance().broadcastResult(request5, -6);
        HiAILog.d(TAG, "broadcastResult()");
        releaseCache2();
        recordTimestamp(context);
        runDialogAction(dialog.getOperateAction());
    }

    @Override
    public void handlePositive(Context context) {
        clicked = true;
        if (context == null) {
            ModelRequestCallbackManager.getInstance().broadcastResult(request5, -1);
            return;
        }
        // The preference is written before the action null check, so it is stored even when the
        // download never starts.
        PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", true);
        DialogAction action = dialog.getOperateAction();
        if (action == null) {
            HiAILog.e(TAG, "handlePositiveClicked, action is null");
            return;
        }
        // Automatic update is switched off before the download is handed to the action.
        dialog.setAutoUpdate(false);
        action.startModelDownload();
    }

    @Override
    public void onDismissed() {
        if (!clicked) {
            HiAILog.d(TAG, "handleDismiss, isClicked is false");
            ModelRequestCallbackManager.getInstance().broadcastResult(request5, -6);
        }
    }

    @Override
    public void handleBack(Context context) {
        // Back does not set clicked, so a later dismissal broadcasts -6 again.
        ModelRequestCallbackManager.getInstance().broadcastResult(request5, -6);
        releaseCache2();
        recordTimestamp(context);
    }
}
