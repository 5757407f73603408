/*
 * Phone dialog that asks before a resource-package download over mobile data. getDialogData reads
 * the ResPackageRequest from the arguments and builds the title, buttons and content view; the
 * message shows the summed package size, set in initMessageContent and again in onStart. The
 * negative button, dismissDialog and a dismiss while mCheckedByDefault is still true each
 * broadcast result -6 for the request through ResPackageRequestCallbackManager. The first two
 * clear the flag, so a following onDismiss does not broadcast the same result again.
 */
package com.huawei.hiai.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.AbsResourceMobileDataRemindDialogFragment;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.utils.FileUtil2;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class ResPackageMobileDataRemindDialogFragment extends AbsResourceMobileDataRemindDialogFragment {
    private static final String TAG = "ResPackageMobileDataRemindDialogFragment";
    /**
     * Filled only by getDialogData; getTotalSize and every broadcast read it, so they see null
     * until the dialog data has been built.
     */
    private ResPackageRequest resPackageRequest;

    private void dismissTips(Context context) {
        DialogFragmentPresenterUtil.recordDialogShown(context);
    }

    private long getTotalSize() {
        if (this.resPackageRequest == null) {
            return 0;
        }
        // Each detail's size is read as an int, widened to long and summed from 0L; e.g. sizes
        // 1024 and 2048 give 3072, and an empty detail list gives 0.
        return this.resPackageRequest.getResDetails().stream().map(detail -> (long) detail.getResSize().intValue())
                .collect(Collectors.toList()).stream().reduce(0L, Long::sum);
    }

    @Override
    public DialogAction getOperateAction() {
        return (DialogAction) getHostOperateAction().orElse(null);
    }

    @Override
    public void setPresenter(Presenter presenter) {
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        // The auto-update choice is kept in the inherited dismissActivity flag.
        this.dismissActivity = autoUpdate;
    }

    @Override
    protected Optional<BaseDialogFragment.DialogData> getDialogData() {
        Bundle bundle = getArguments();
        // A missing bundle and a missing parcelable under "resource_download_information" both
        // yield no dialog data.
        if (bundle == null || bundle.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }
        try {
            this.resPackageRequest = (ResPackageRequest) bundle.getParcelable("resource_download_information");
        } catch (ClassCastException e) {
            HiAILog.e(TAG, "class type is error");
            return Optional.empty();
        }
        BaseDialogFragment.DialogData data = new BaseDialogFragment.DialogData();
        CallerInfo callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        // The title is set from the caller's app name only when a caller is known and the name is
        // non-empty.
        if (callerInfo != null) {
            String appName = callerInfo.getClientAppName();
            if (!TextUtils.isEmpty(appName)) {
                data.setTitle(appName);
            }
        }
        data.setPositiveButtonResId(android.R.string.ok);
        data.setNegativeButtonResId(R.string.reservation_tips_cancel);
        data.setView((View) createContentView().orElse(null));
        return Optional.of(data);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
        this.mCheckedByDefault = false;
        ResPackageRequestCallbackManager.getInstance().broadcastResult(this.resPackageRequest, -6);
    }

    @Override
    protected void onNegativeClick() {
        super.onNegativeClick();
        dismissTips(getActivity());
        // Without a host action the method returns before clearing mCheckedByDefault or
        // broadcasting, so a later onDismiss still broadcasts if the flag is set.
        DialogAction action = (DialogAction) getHostOperateAction().orElse(null);
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        action.onCancelled();
        this.mCheckedByDefault = false;
        ResPackageRequestCallbackManager.getInstance().broadcastResult(this.resPackageRequest, -6);
    }

    @Override
    protected void initMessageContent() {
        if (this.mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return;
        }
        this.mMsgContent.setText(String.format(Locale.ROOT, getString(R.string.dialog_download_hiai_pluging_msg_package), FileUtil2.formatFileSize(getActivity(), getTotalSize())));
    }

    @Override
    protected void showAction(DialogAction action) {
        action.onShow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "dismiss in plugin tips dialog");
        if (this.mCheckedByDefault) {
            ResPackageRequestCallbackManager.getInstance().broadcastResult(this.resPackageRequest, -6);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        // The message is rebuilt on each start while attached, so the size text follows the
        // request read in getDialogData.
        if (activity != null && this.mMsgContent != null) {
            this.mMsgContent.setText(String.format(Locale.ROOT, getString(R.string.dialog_download_hiai_pluging_msg_package), FileUtil2.formatFileSize(activity, getTotalSize())));
        }
    }
}
