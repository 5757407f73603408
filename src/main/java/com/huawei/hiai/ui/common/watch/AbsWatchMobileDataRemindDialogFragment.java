/*
 * Builds a standard alert asking whether to go on with a resource download. It shows a different
 * message when the device is on a Bluetooth proxy or a hotspot. All the work happens in
 * onCreateDialog: it reads the request parcelable from the arguments, lets the subclass parse it,
 * then builds an AlertDialog with this fragment as the click listener for both buttons.
 * getDialogData always returns empty, so the DialogData path of the base class goes unused.
 * Clicks, back and dismiss reach the WatchDialogPresenter only when the presenter field is set.
 */
package com.huawei.hiai.ui.common.watch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.R;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.PresenterView;

import java.util.Optional;

public abstract class AbsWatchMobileDataRemindDialogFragment extends BaseDialogFragment
        implements PresenterView {
    // 日志 Tag
    private static final String TAG = "AbsWatchMobileDataRemindDialogFragment";

    // 上下文
    protected Context context;

    // 模型资源的请求对象
    protected Parcelable resourceRequest;

    // presenter listener
    protected WatchDialogPresenter presenter;

    /**
     * Only the inherited dismissActivity field changes; this fragment writes no setting of its
     * own.
     */
    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        dismissActivity = autoUpdate;
    }

    @Override
    public DialogAction getOperateAction() {
        // An empty host action is returned as null.
        return (DialogAction) getHostOperateAction().orElse(null);
    }

    /**
     * The dialog is built directly in onCreateDialog, so no DialogData is ever supplied.
     */
    @Override
    protected Optional<DialogData> getDialogData() {
        return Optional.empty();
    }

    @Override
    protected void dismissDialog() {
        HiAILog.i(TAG, "onBackPressed called");
        super.dismissDialog();
        if (presenter == null) {
            HiAILog.e(TAG, "onBackPressed, invalid mPresenter");
            return;
        }
        Activity activity = getActivity();
        presenter.handleBack(activity);
    }

    @Override
    protected void onNegativeClick() {
        HiAILog.i(TAG, "onNegativeClicked called");
        super.onNegativeClick();
        if (presenter == null) {
            HiAILog.e(TAG, "onNegativeClicked, invalid mPresenter");
            return;
        }
        Activity activity = getActivity();
        presenter.handleNegative(activity);
    }

    @Override
    protected void onPositiveClick() {
        HiAILog.i(TAG, "onPositiveClicked called");
        // There is no checkbox in this dialog, so unlike the tips prompt, a positive click saves
        // no setting.
        super.onPositiveClick();

        // 更新
        if (presenter == null) {
            HiAILog.e(TAG, "onPositiveClicked, invalid mPresenter");
            return;
        }
        Activity activity = getActivity();
        presenter.handlePositive(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 记录上下文
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HiAILog.i(TAG, "onCreateDialog called");
        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "onCreateDialog, bundle is null");
            return super.onCreateDialog(savedInstanceState);
        }
        this.resourceRequest = args.getParcelable("resource_download_information");

        if (resourceRequest == null) {
            HiAILog.e(TAG, "mBaseResourceRequest is null");
            return super.onCreateDialog(savedInstanceState);
        }

        // 解析模型资源的请求对象
        loadResourceRequest();
        if (context == null) {
            HiAILog.e(TAG, "onCreateDialog, context is null");
            return super.onCreateDialog(savedInstanceState);
        }
        Resources resources = context.getResources();
        if (resources == null) {
            HiAILog.e(TAG, "onCreateDialog, resources is null");
            return super.onCreateDialog(savedInstanceState);
        }

        // 创建dialog
        int alertPositiveTheme = resources.getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert.Positive", null, null);
        int msgId;

        // The proxy notice is chosen when either check is true; only with neither does the plain
        // continue prompt show.
        if (NetworkUtil.isBluetoothProxy(context) ||
                NetworkUtil.isHotSpotConnected(context)) {
            msgId = com.huawei.hiai.pdk.resource.R.string.resource_download_proxy_connect_notice_text;
        } else {
            msgId = com.huawei.hiai.pdk.resource.R.string.resource_download_confirm_continue_text;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertPositiveTheme);
        builder.setMessage(msgId);
        // The fragment itself handles clicks on both buttons. Without the device theme (id 0) the
        // plain theme shows a button only with a word, so the buttons get the app's words.
        boolean isPlainTheme = alertPositiveTheme == 0;
        builder.setPositiveButton(isPlainTheme ? getString(R.string.download) : "", this);
        builder.setNegativeButton(isPlainTheme ? getString(R.string.cancel) : "", this);

        // The dialog is created but not shown here; showing it is left to the DialogFragment.
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.i(TAG, "onDismiss called");
        if (presenter == null) {
            HiAILog.e(TAG, "onDismiss, invalid mPresenter");
            super.onDismiss(dialog);
            return;
        }
        // The presenter hears of the dismissal before the base handling runs.
        presenter.onDismissed();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        // Re-applied on each start so back always cancels the alert.
        super.onStart();

        // 设置可取消，如果 返回 false，则不可取消
        setCancelable(true);
    }

    /**
     * 加载模型资源的请求对象
     */
    public abstract void loadResourceRequest();

    /**
     * Does nothing with the given presenter.
     */
    public void onResult(Presenter presenter) {
    }
}
