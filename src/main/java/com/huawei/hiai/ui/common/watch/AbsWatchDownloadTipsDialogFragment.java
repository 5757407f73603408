/*
 * Shows a watch prompt before a model resource download and passes its button, back and dismiss
 * events to a WatchDialogPresenter. onCreateDialog drives the build and needs the Context saved in
 * onAttach. It calls getDialogData, which reads the request parcelable from the arguments, has the
 * subclass parse it and fill the data, and then inflates the content view. When auto update is
 * off, the content view also carries an auto-update checkbox, and a positive click writes its
 * state to the watch settings before the presenter is told. The presenter field is not assigned in
 * this class, so events reach a presenter only once something else sets it.
 */
package com.huawei.hiai.ui.common.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.huawei.hiai.R;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.watch.WatchDownloadTipsDialog;
import com.huawei.hiai.ui.watch.common.WatchSettings;
import com.huawei.uikit.watch.hwtextview.widget.HwTextView;

import java.util.Optional;

public abstract class AbsWatchDownloadTipsDialogFragment extends BaseDialogFragment
        implements PresenterView {
    // 日志 Tag
    private static final String TAG = "AbsWatchDownloadTipsDialogFragment";

    // 提示对话框内容
    protected HwTextView msgContent;

    // 上下文
    protected Context context;

    // 模型资源的请求对象
    protected Parcelable resourceRequest;

    // 处理对话框按钮事件的 presenter
    protected WatchDialogPresenter presenter;

    // 复选框
    private CheckBox checkBox;

    /**
     * The flag only goes to the inherited dismissActivity field; the auto-update setting itself is
     * written from the checkbox in onPositiveClick.
     */
    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        dismissActivity = autoUpdate;
    }

    @Override
    public DialogAction getOperateAction() {
        // An empty Optional from the host becomes null here, so callers must handle a null action.
        return (DialogAction) getHostOperateAction().orElse(null);
    }

    /**
     * Returns empty when the arguments bundle or its "resource_download_information" parcelable is
     * missing, and onCreateDialog then falls back to the base dialog.
     */
    @Override
    protected Optional<DialogData> getDialogData() {
        HiAILog.i(TAG, "AbsWatchDownloadTipsDialogFragment getDialogData called");
        DialogData dialogData = null;

        // 获取Activity传递过来的 模型资源的请求对象（ResourceRequest）
        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "AbsWatchDownloadTipsDialogFragment getDialogData, bundle is null");
            return Optional.empty();
        }
        this.resourceRequest = args.getParcelable("resource_download_information");
        if (resourceRequest == null) {
            HiAILog.e(TAG, "AbsWatchDownloadTipsDialogFragment mModelResourceRequest is null");
            return Optional.empty();
        }
        // resourceRequest is stored before this hook runs, so the subclass can read the field
        // while parsing.
        loadResourceRequest();

        // 构造 dialogData
        dialogData = new DialogData();
        // The subclass fills the data before the view is packed, and packContentView only adds the
        // view. If packContentView returns early, the data is still returned, just without a view.
        fillDialogData(dialogData);
        packContentView(dialogData);

        return Optional.of(dialogData);
    }

    /**
     * 填充提示对话框的数据，可以结合新建对话框的效果图进行查看。
     *
     * @param dialogData data
     */
    public abstract void fillDialogData(DialogData dialogData);

    /**
     * root add custom content view.
     *
     * @param dialogData data
     */
    public abstract void addCustomContent(DialogData dialogData);

    /**
     * 加载模型资源的请求对象
     */
    public abstract void loadResourceRequest();

    /**
     * 组装对话框内容视图
     *
     * @param dialogData 提示框数据
     */
    private void packContentView(DialogData dialogData) {
        HiAILog.i(TAG, "packContentView called");
        View contentView = null;

        // 获取上下文
        Activity context = getActivity();
        if (context == null) {
            HiAILog.e(TAG, "packContentView, context of activity is null");
            return;
        }

        // The layout is inflated with no parent and reaches the dialog only through
        // dialogData.setView.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.hiai_watch_model_download_tips_dialog_layout, null);
        msgContent = (HwTextView) contentView
                .findViewById(R.id.download_content_msg);
        // Returning here skips addCustomContent and setView, so the dialog data carries no content
        // view.
        if (msgContent == null) {
            HiAILog.e(TAG, "packContentView, mMsgContent is null");
            return;
        }

        // add child custom view.
        addCustomContent(dialogData);

        // 未开启自动更新时，显示自动更新复选框
        AiEngineSettings settingsManager = AiEngineSettings.getInstance(context);
        HiAILog.d(TAG, "settingsManager called");
        // The checkbox is only looked up when auto update is off. Otherwise checkBox stays as it
        // was, normally null, and a positive click leaves the setting alone.
        if (!settingsManager.isAutoUpdateModelEnabled()) {
            checkBox = (CheckBox) contentView.findViewById(R.id.check_box_view);
            if (checkBox == null) {
                HiAILog.e(TAG, "mCheckBox is null");
                // The view is still attached, but with checkBox null the click handler skips the
                // settings write.
                dialogData.setView(contentView);
                return;
            }
            String mobileDataPrompt = getResources()
                    .getString(R.string.hiai_watch_auto_update_model_prompt_wifi_tv);
            if (SystemPropertiesUtil.isChinaArea()) {
                // The match is case-sensitive, so "Update over WiFi" becomes "Update over WLAN",
                // while spellings such as "WIFI" or "wifi" are left unchanged.
                mobileDataPrompt = mobileDataPrompt.replaceAll("(WiFi|Wifi)", "WLAN");
            }
            checkBox.setText(mobileDataPrompt);
            checkBox.setVisibility(View.VISIBLE);
            // The box is pre-checked, so a positive click without touching it turns auto update
            // on.
            checkBox.setChecked(true);
        }
        dialogData.setView(contentView);
    }

    /**
     * Writes the checkbox state only if the box was found when the view was built; getActivity
     * returns null once the fragment is detached.
     */
    private void updateAutoUpdateValue() {
        if (checkBox == null) {
            HiAILog.e(TAG, "operateAutoUpdateValue mCheckBox is null");
            return;
        }
        Activity context = getActivity();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        WatchSettings.applyAutoUpdate(context, checkBox.isChecked());
    }

    /**
     * The base dismissal runs first, then the presenter gets the activity, which can be null if
     * the fragment is detached.
     */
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
        super.onPositiveClick();
        // The setting is saved before the presenter check, so it is written even when no presenter
        // is set.
        updateAutoUpdateValue();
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
        if (context == null) {
            HiAILog.e(TAG, "onCreateDialog, context is null");
            return super.onCreateDialog(savedInstanceState);
        }
        Resources resources = context.getResources();
        if (resources == null) {
            HiAILog.e(TAG, "onCreateDialog, resources is null");
            return super.onCreateDialog(savedInstanceState);
        }
        // Any failure while building the data, such as missing arguments or a missing request,
        // falls back to super.onCreateDialog instead of a partly built watch dialog.
        DialogData dialogData = (DialogData) getDialogData().orElse(null);
        if (dialogData == null) {
            HiAILog.e(TAG, "onCreateDialog, dialogData is null");
            return super.onCreateDialog(savedInstanceState);
        }
        WatchDownloadTipsDialog watchDialog = new WatchDownloadTipsDialog(this.context,
                this);

        // 设置对话框的属性
        watchDialog.setDialogData(dialogData);
        return watchDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.i(TAG, "onDismiss called");
        if (presenter == null) {
            HiAILog.e(TAG, "onDismiss, invalid mPresenter");
            super.onDismiss(dialog);
            return;
        }
        // The presenter is told before the base dismissal. With no presenter, the base dismissal
        // still runs.
        presenter.onDismissed();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        // This is set again on every start, so the prompt can always be cancelled with back.
        super.onStart();

        // 设置可取消，如果 返回 false，则不可取消
        setCancelable(true);
    }
}
