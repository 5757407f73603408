/*
 * Watch dialog fragment that shows a running plugin or resource download and reacts to callbacks
 * from WatchDownloadProgressPresenter. onAttach keeps the context; onCreateDialog reads
 * "dialog_type" and an optional PluginResourceRequest from the arguments, builds the presenter and
 * the message view, and returns a WatchDownloadProgressDialog. onStart then sets up the window and
 * asks the presenter to start the download. onDownloadChanged, onProgress and onComplete update
 * the dialog, the ongoing notification and a closing toast, and onDismiss detaches the presenter
 * and ends the task.
 */
package com.huawei.hiai.ui.watch;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.DialogWindowUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.watch.common.WatchNotificationManager;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;
import com.huawei.hiai.utils.ResourceRequestUtil;
import com.huawei.hiai.utils.ToastUtil;
import com.huawei.uikit.watch.hwtextview.widget.HwTextView;

import java.util.Optional;

public class WatchDownloadProgressFragment extends DialogFragment implements DownloadView {
    private static final String TAG = "WatchDownloadProgressFragment";
    /**
     * Set in onAttach; onCreateDialog, onStart and the download callbacks stop early while it is
     * null.
     */
    private Context context;
    private String dialogType;
    /**
     * True only when the arguments hold a PluginResourceRequest.
     */
    private boolean hasRequest;
    /**
     * Result of ResourceRequestUtil.allPluginsUpToDate for the request; stays false when there is
     * no request.
     */
    private boolean isTrustedSource;
    /**
     * Counts last written into the message by onProgress, both starting at 0, so unchanged counts
     * do not rewrite the text.
     */
    private int lastCurrent;
    private int lastTotal;
    private HwTextView messageView;
    /**
     * Null until onCreateDialog builds it, and stays null when onCreateDialog falls back to the
     * base dialog.
     */
    private WatchDownloadProgressDialog progressDialog;
    /**
     * Filled only through setPresenter.
     */
    private WatchDownloadProgressPresenter presenter;
    private PluginResourceRequest pluginRequest;

    private Optional<BaseDialogFragment.DialogData> getDialogData() {
        HiAILog.i(TAG, "getDialogData called");
        Bundle bundle = getArguments();
        if (bundle == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }
        this.dialogType = bundle.getString("dialog_type");
        if (this.dialogType == null) {
            HiAILog.e(TAG, "dialogType is null");
            return Optional.empty();
        }
        // The request is read before packContentView because the message text depends on
        // hasRequest and isTrustedSource.
        readRequest(bundle);
        // The new presenter is not kept here; this.presenter is set only when setPresenter
        // receives a WatchDownloadProgressPresenter.
        new WatchDownloadProgressPresenter(this, this.dialogType);
        BaseDialogFragment.DialogData data = new BaseDialogFragment.DialogData();
        packContentView(data);
        return Optional.of(data);
    }

    private Optional<DialogAction> getEmptyAction() {
        return Optional.empty();
    }

    /**
     * Like getPluralTextRes and getSuccessTextRes, picks the os_plugin variant only when a request
     * exists and isTrustedSource is false.
     */
    private int getCompleteTextRes() {
        return (!this.hasRequest || this.isTrustedSource) ? R.string.built_in_plugin_download_complete : R.string.os_plugin_download_complete;
    }

    private int getPluralTextRes() {
        if (this.hasRequest) {
            return this.isTrustedSource ? R.plurals.preset_plugin_download_complete : R.plurals.os_plugin_part_download_complete;
        }
        return R.plurals.built_in_plugin_part_download_complete;
    }

    private int getSuccessTextRes() {
        return (!this.hasRequest || this.isTrustedSource) ? R.string.action_success : R.string.os_plugin_success;
    }

    /**
     * Each of the three texts is formatted with two integers, the current count first and the
     * total count second.
     */
    private int getProgressTextRes() {
        if (this.hasRequest) {
            return this.isTrustedSource ? R.string.downloading_resource_extra_resource : R.string.downloading_plugin;
        }
        return R.string.check_status_or_download_content;
    }

    private void initDialog() {
        HiAILog.i(TAG, "initDialog is called");
        // Cancelable, so the back action can dismiss the dialog, which leads to onDismiss and ends
        // the task.
        setCancelable(true);
        Dialog dialog = getDialog();
        if (dialog == null) {
            HiAILog.e(TAG, "initDialog dialog is null");
        } else {
            DialogWindowUtil.initDialogWindow(dialog.getWindow(), getContext());
        }
    }

    private void packContentView(BaseDialogFragment.DialogData dialogData) {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "packContentView, context is null");
            return;
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.watch_download_progress_message, null);
        this.messageView = (HwTextView) contentView.findViewById(R.id.watch_message_text);
        // Without a request the message view keeps the layout's own text.
        if (this.hasRequest) {
            if (this.isTrustedSource) {
                this.messageView.setText(getString(R.string.preset_plugin_downloading_mobile_data_tip));
            } else {
                this.messageView.setText(getString(R.string.os_plugin_downloading_mobile_data_tip));
            }
        }
        dialogData.setView(contentView);
    }

    private void showDownloadNotification() {
        if (this.pluginRequest == null) {
            HiAILog.e(TAG, "mPluginResourceRequest is null");
            return;
        }
        // The ongoing notification is posted at 0 percent with WatchDialogActivity and the
        // "plugin_download_dialog" tag.
        WatchOnGoingNotificationManager.getInstance().showOngoingNotification(WatchDialogActivity.class, "plugin_download_dialog", this.pluginRequest, 0);
        Optional<String> stringOptional = DialogFragmentPresenterUtil.resolveClientAppName(this.pluginRequest);
        // Without a resolvable client app name no installed notification is posted.
        if (!stringOptional.isPresent()) {
            HiAILog.e(TAG, "stringOptional is null");
            return;
        }
        String appName = stringOptional.get();
        if (this.isTrustedSource) {
            WatchNotificationManager.getInstance().notifyPluginInstalled(11113, R.string.os_plugin_installed, appName);
        } else {
            WatchNotificationManager.getInstance().notifyPluginInstalled(11114, R.string.built_in_plugin_installed, appName);
        }
    }

    private void readRequest(Bundle bundle) {
        this.pluginRequest = (PluginResourceRequest) bundle.getParcelable("resource_download_information");
        PluginResourceRequest pluginResourceRequest = this.pluginRequest;
        if (pluginResourceRequest != null) {
            this.hasRequest = true;
            this.isTrustedSource = ResourceRequestUtil.allPluginsUpToDate(pluginResourceRequest);
        }
    }

    @Override
    public DialogAction getOperateAction() {
        // Always null, since the optional is always empty.
        return (DialogAction) getEmptyAction().orElse(null);
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            // Ends the whole task, not only this activity.
            activity.finishAndRemoveTask();
        }
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
    }

    @Override
    public void setPresenter(DownloadPresenter presenter) {
        if (presenter instanceof WatchDownloadProgressPresenter) {
            this.presenter = (WatchDownloadProgressPresenter) presenter;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onComplete(int totalCount, int failedCount) {
        // The dispatchers report the failed count; the texts below go by the received count.
        int receiveCount = totalCount - failedCount;
        // The ongoing notification is cancelled before the checks, so it is removed even when the
        // fragment is no longer attached.
        WatchOnGoingNotificationManager.getInstance().cancelNotification();
        if (this.context == null || !isAdded()) {
            HiAILog.e(TAG, "onComplete, invalid mContext or fragment is not added to activity");
            return;
        }
        // The toast appears only while WatchDialogActivity is the top activity; the activity is
        // finished in either case.
        if (new ComponentName(this.context, WatchDialogActivity.class).equals(AppUtil.getTopActivity(this.context))) {
            // getIdentifier returns 0 when the style name does not resolve.
            int resId = this.context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Toast", null, null);
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.context, resId);
            // With total 5: failed 0 gives 5 and the success text, failed 5 gives 0 and the
            // complete text, failed 2 gives 3 and the plural text for 3. A total of 0 with no
            // failures counts as full success.
            if (receiveCount == totalCount) {
                ToastUtil.showToast(contextThemeWrapper, this.context.getResources().getString(getSuccessTextRes()));
            } else if (receiveCount == 0) {
                ToastUtil.showToast(contextThemeWrapper, this.context.getResources().getString(getCompleteTextRes()));
            } else {
                ToastUtil.showToast(contextThemeWrapper, this.context.getResources().getQuantityString(getPluralTextRes(), receiveCount, Integer.valueOf(receiveCount)));
            }
        }
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "getActivity() is null");
        } else {
            activity.finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HiAILog.i(TAG, "onCreateDialog in Watch DownloadProgress Fragment");
        // Each failure path returns the base DialogFragment dialog and leaves progressDialog null,
        // so later progress callbacks return early.
        if (this.context == null) {
            HiAILog.e(TAG, "onCreateDialog context is null");
            return super.onCreateDialog(savedInstanceState);
        } else if (this.context.getResources() == null) {
            HiAILog.e(TAG, "resources is null");
            return super.onCreateDialog(savedInstanceState);
        } else {
            Optional<BaseDialogFragment.DialogData> dataOptional = getDialogData();
            if (!dataOptional.isPresent()) {
                HiAILog.e(TAG, "onCreateDialog, dialogData is null");
                return super.onCreateDialog(savedInstanceState);
            }
            this.progressDialog = new WatchDownloadProgressDialog(this.context);
            this.progressDialog.setDialogData(dataOptional.get());
            return this.progressDialog;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        HiAILog.i(TAG, "dialogFragment onDismiss");
        // Detaches the presenter, if one was set, before finishing the activity.
        WatchDownloadProgressPresenter watchDownloadProgressPresenter = this.presenter;
        if (watchDownloadProgressPresenter != null) {
            watchDownloadProgressPresenter.detach();
        }
        finishActivity();
    }

    @Override
    public void onDownloadChanged(int totalDownloadCount, int newDownloadCount) {
        HiAILog.i(TAG, "on download changed");
        if (this.context == null || !isAdded()) {
            HiAILog.e(TAG, "onDownloadChanged, invalid mContext or fragment is not added to activity");
            return;
        }
        WatchDownloadProgressDialog watchDownloadProgressDialog = this.progressDialog;
        if (watchDownloadProgressDialog == null) {
            HiAILog.e(TAG, "onDownloadChanged, mProgressDialog is null");
            return;
        }
        // With a request the bar restarts at 0; without one it keeps its value.
        if (this.hasRequest) {
            watchDownloadProgressDialog.setProgress(0);
        }
        showDownloadNotification();
        // E.g. newDownloadCount 2 and totalDownloadCount 5 fill the text's two slots with 2 and 5.
        this.progressDialog.setMessageText(String.format(getString(getProgressTextRes()), Integer.valueOf(newDownloadCount), Integer.valueOf(totalDownloadCount)));
    }

    @Override
    public void onProgress(int percent, int totalDownload, int currentCount) {
        HiAILog.i(TAG, "onProgress current percent is " + percent);
        if (this.context == null || !isAdded()) {
            HiAILog.e(TAG, "onProgress, invalid mContext or fragment is not added to activity");
            return;
        }
        WatchDownloadProgressDialog watchDownloadProgressDialog = this.progressDialog;
        if (watchDownloadProgressDialog == null) {
            HiAILog.e(TAG, "onProgress, mProgressDialog is null");
            return;
        }
        watchDownloadProgressDialog.setProgress(percent);
        // The count text is only refreshed when the counts change and more than one item is downloaded
        if (!(totalDownload == this.lastTotal && currentCount == this.lastCurrent) && totalDownload > 1) {
            this.progressDialog.setMessageText(String.format(getString(getProgressTextRes()), Integer.valueOf(currentCount), Integer.valueOf(totalDownload)));
            this.lastTotal = totalDownload;
            this.lastCurrent = currentCount;
        }
        // The notification needs a dialog type; without one only the dialog is updated.
        if (this.dialogType == null) {
            HiAILog.i(TAG, "dialogType is null");
            return;
        }
        HiAILog.i(TAG, "dialogType is " + this.dialogType);
        // A request selects the ongoing notification carrying it; otherwise a plain progress
        // notification shows the same percent.
        if (this.hasRequest) {
            WatchOnGoingNotificationManager.getInstance().showOngoingNotification(WatchDialogActivity.class, this.dialogType, this.pluginRequest, percent);
        } else {
            WatchOnGoingNotificationManager.getInstance().showProgressNotification(WatchDialogActivity.class, this.dialogType, percent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        HiAILog.i(TAG, "Watch dialog fragment onStart");
        if (this.context == null) {
            HiAILog.e(TAG, "onStart, context is null");
            return;
        }
        initDialog();
        // The download is started on each onStart while a presenter is set.
        if (this.presenter != null) {
            HiAILog.i(TAG, "WatchDownloadProgressPresenter dispatchDownloadTask");
            this.presenter.startDownload();
        }
    }

    // counts[0] is the total count, counts[1] the downloaded count
    public void updateProgressFromArray(int[] counts) {
        // Requires progressDialog, which is built in onCreateDialog; the bar is set to 100
        // whatever the counts, and e.g. {3, 2} writes 2 and 3 into the progress text.
        this.progressDialog.setProgress(100);
        if (counts[0] > 1) {
            this.progressDialog.setMessageText(String.format(getString(getProgressTextRes()), Integer.valueOf(counts[1]), Integer.valueOf(counts[0])));
        }
    }
}
