/*
 * Mobile data reminder for a model download. getDialogData stores the ModelResourceRequest from
 * the arguments, creates a ResourceDownloadPresenter for this view, titles the dialog with the
 * caller's app name and uses the inherited content view. initMessageContent fills the inherited
 * message view with the request's formatted total size. dismissDialog and onNegativeClick use the
 * presenter field without a null check, so setPresenter must have filled it before either runs.
 */
package com.huawei.hiai.ui.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.AbsResourceMobileDataRemindDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.utils.ResourceRequestUtil;
import com.huawei.hiai.utils.FileUtil2;

import java.util.Locale;
import java.util.Optional;

/**
 * Mobile data reminder for model downloads. dismissDialog, the negative button and onDismiss with
 * mCheckedByDefault set all call broadcastResult with -6 for the stored request.
 */
public class ModelMobileDataRemindDialogFragment extends AbsResourceMobileDataRemindDialogFragment {
    private static final String TAG = ModelMobileDataRemindDialogFragment.class.getSimpleName();
    /**
     * Set by getDialogData, and read by the message text and by every -6 broadcast.
     */
    private ModelResourceRequest request;
    private Presenter presenter;

    @Override
    public DialogAction getOperateAction() {
        return getHostOperateAction().orElse(null);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        this.dismissActivity = isAutoUpdate;
    }
    @Override
    protected Optional<DialogData> getDialogData() {
        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "getDialogData, bundle is null");
            return Optional.empty();
        }

        // The first read only tests for presence. The second, inside try, turns a parcelable of
        // another class into an empty result.
        if (args.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "getDialogData, bundle is null");
            return Optional.empty();
        }

        try {
            request = args.getParcelable("resource_download_information");
        } catch (ClassCastException classCastException) {
            HiAILog.e(TAG, "getDialogData, class type is error");
            return Optional.empty();
        }
        if (request == null) {
            HiAILog.e(TAG, "mModelResourceRequest is null");
            return Optional.empty();
        }
        // Created before the caller info is checked, so the presenter is built even when this
        // method then returns empty.
        new ResourceDownloadPresenter(request, this);

        CallerInfo callerInfo = request.getCallerInfo();
        if (callerInfo == null) {
            HiAILog.e(TAG, "getDialogData, callerInfo is null");
            return Optional.empty();
        }
        String appName = callerInfo.getClientAppName();
        DialogData data = new DialogData();
        // A null or empty app name leaves the title unset.
        if (!TextUtils.isEmpty(appName)) {
            data.setTitle(appName);
        }
        data.setNegativeButtonResId(R.string.cancel_update);
        data.setPositiveButtonResId(android.R.string.ok);

        Optional<View> view = createContentView();
        data.setView(view.orElse(null));

        return Optional.of(data);
    }

    @Override
    protected void dismissDialog() {
        // The base dismissal runs before the presenter releases its cache and records the time.
        super.dismissDialog();
        presenter.releaseCache2();
        Activity activity = getActivity();
        presenter.recordTimestamp(activity);
        // mCheckedByDefault is cleared before broadcasting, so onDismiss does not broadcast the
        // same result a second time.
        mCheckedByDefault = false;
        ModelRequestCallbackManager.getInstance().broadcastResult(request, -6);
    }

    @Override
    protected void onNegativeClick() {
        super.onNegativeClick();
        Activity activity = getActivity();
        presenter.releaseCache2();
        presenter.recordTimestamp(activity);
        // With no host action, the method returns before clearing mCheckedByDefault, so if that
        // flag is set, onDismiss still broadcasts -6.
        DialogAction action = getHostOperateAction().orElse(null);
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        action.cancel();
        mCheckedByDefault = false;
        ModelRequestCallbackManager.getInstance().broadcastResult(request, -6);
    }

    @Override
    protected void initMessageContent() {
        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return;
        }
        // The one format argument is the request's total size as formatted by FileUtil2, so
        // getDialogData must already have set the request.
        mMsgContent.setText(String.format(Locale.ROOT, getString(R.string.ui_model_download_messgage),
                FileUtil2.formatFileSize(getActivity(),
                        ResourceRequestUtil.getTotalResourceSize(request))));
    }

    @Override
    protected void showAction(DialogAction action) {
        action.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "dismiss in plugin tips dialog");
        // Broadcasts only when no earlier path has cleared mCheckedByDefault.
        if (mCheckedByDefault) {
            ModelRequestCallbackManager.getInstance().broadcastResult(request, -6);
        }
        // The base onDismiss runs whether or not a result was broadcast.
        super.onDismiss(dialog);
    }
}
