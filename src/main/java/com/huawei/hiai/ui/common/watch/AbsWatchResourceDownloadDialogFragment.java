/*
 * Runs a resource download on the watch behind a progress dialog. onCreateDialog needs the Context
 * from onAttach. It builds the dialog data from the arguments' request parcelable, which the
 * subclass parses before setting up the message view, and wraps it in a
 * WatchDownloadProgressDialog. onStart begins the download through the DownloadPresenter given to
 * setPresenter, once per show: the started flag is cleared in onDismiss, so a later show starts
 * again. Progress arrives through onDownloadChanged, onProgress and onComplete, which forward to
 * subclass hooks, and subclasses can report the outcome with reportEvent and showToastMessage.
 */
package com.huawei.hiai.ui.common.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.watch.WatchDialogActivity;
import com.huawei.hiai.ui.watch.WatchDownloadProgressDialog;
import com.huawei.hiai.ui.watch.common.WatchNotificationManager;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;
import com.huawei.hiai.utils.ToastUtil;
import com.huawei.uikit.watch.hwtextview.widget.HwTextView;

import java.util.Optional;

public abstract class AbsWatchResourceDownloadDialogFragment extends BaseDialogFragment implements DownloadView {
    /**
     * Set in onAttach. Dialog creation, progress callbacks and toasts return early while it is
     * null.
     */
    protected Context context;

    protected Parcelable resourceRequest;

    // 进度条
    protected WatchDownloadProgressDialog progressDialog;

    protected HwTextView msgContent;

    /**
     * Stops onStart from starting the download again each time the fragment comes back to the
     * foreground; onDismiss clears it.
     */
    private boolean started;

    private static final String TAG = "AbsWatchResourceDownloadDialogFragment";

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        // Only the inherited dismissActivity field is updated.
        dismissActivity = autoUpdate;
    }

    @Override
    public DialogAction getOperateAction() {
        return (DialogAction) getHostOperateAction().orElse(null);
    }

    @Override
    protected Optional<DialogData> getDialogData() {
        HiAILog.i(TAG, "getDialogData called");
        DialogData dialogData = null;

        // 设置资源下载进度对话框的属性
        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "getDialogData, bundle is null");
            return Optional.empty();
        }
        // If this parcelable is missing, the data is empty and the base dialog is used.
        this.resourceRequest = args.getParcelable("resource_download_information");

        if (resourceRequest == null) {
            HiAILog.e(TAG, "mBaseResourceRequest is null");
            return Optional.empty();
        }

        // resourceRequest is stored first so the subclass hook can read it.
        loadResourceRequest();
        dialogData = new DialogData();
        packContentView(dialogData);

        return Optional.of(dialogData);
    }

    private void packContentView(DialogData dialogData) {
        View contentView = null;

        // 获取上下文
        Activity context = getActivity();
        // Without an activity, the data is returned with no view set.
        if (context == null) {
            HiAILog.e(TAG, "packContentView, context is null");
            return;
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.hiai_watch_resource_download_progress_dialog_layout, null);
        msgContent = (HwTextView) contentView.findViewById(R.id.download_progress_msg);
        // msgContent is not null-checked, so initMsgView sees null if the layout lacks the message
        // id.
        initMsgView();
        dialogData.setView(contentView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 记录上下文
        this.context = context;
    }

    /**
     * The ongoing notification is cancelled first. The subclass then handles the result, and only
     * after that is the dialog dismissed. The dispatchers report the total and the failed count;
     * the subclass takes the total and the succeeded count.
     */
    @Override
    public void onComplete(int errorCode, int pluginInstallRet) {
        WatchOnGoingNotificationManager.getInstance().cancelNotification();
        // For example, onComplete(5, 2) calls onDownloadFinished(5, 3): the first argument passes
        // through unchanged and the second is the first minus pluginInstallRet.
        onDownloadFinished(errorCode, errorCode - pluginInstallRet);
        dismissDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HiAILog.i(TAG, "AbsWatchResourceDownloadDialogFragment onCreateDialog called");
        if (context == null) {
            HiAILog.e(TAG, "AbsWatchResourceDownloadDialogFragment onCreateDialog, invalid mContext");
            return super.onCreateDialog(savedInstanceState);
        }
        if (context.getResources() == null) {
            HiAILog.e(TAG, "AbsWatchResourceDownloadDialogFragment onCreateDialog, resources is null");
            return super.onCreateDialog(savedInstanceState);
        }

        // 创建DialogData
        DialogData dialogData = (DialogData) getDialogData().orElse(null);
        if (dialogData == null) {
            HiAILog.e(TAG, "AbsWatchResourceDownloadDialogFragment onCreateDialog, dialogData is null");
            return super.onCreateDialog(savedInstanceState);
        }

        // The dialog is kept in a field so progress callbacks can update it; until this runs,
        // onProgress and onDownloadChanged drop their updates.
        progressDialog = new WatchDownloadProgressDialog(this.context);
        progressDialog.setDialogData(dialogData);
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Allows a later onStart to begin a new download.
        started = false;
    }

    @Override
    public void onDownloadChanged(int downloadByte, int total) {
        // Updates that arrive after the fragment is detached, or before the dialog exists, are
        // ignored.
        if ((context == null) || !isAdded()) {
            HiAILog.e(TAG, "onDownloadChanged, context is null or fragment no add activity");
            return;
        }
        if (progressDialog == null) {
            HiAILog.e(TAG, "onDownloadChanged, mProgressDialog is null");
            return;
        }

        updateDownloadProgress(downloadByte, total);
    }

    @Override
    public void onProgress(int progress, int pluginNum, int downloadNum) {
        // The subclass sees every progress value, because this runs before the attach and dialog
        // checks that guard the dialog's own progress bar.
        updateProgress(progress);
        if ((context == null) || !isAdded()) {
            HiAILog.e(TAG, "onProgress, invalid mContext or fragment is not added to activity");
            return;
        }
        if (progressDialog == null) {
            HiAILog.e(TAG, "onProgress, invalid mProgressDialog");
            return;
        }
        progressDialog.setProgress(progress);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置可取消，如果返回 false，则不可取消
        setCancelable(true);

        // Later onStart calls return here until onDismiss resets the flag.
        if (started) {
            HiAILog.e(TAG, "onStart methods had Execute");
            return;
        }
        started = true;

        HiAILog.d(TAG, "resPackage dialog fragment onStart");

        if (context == null) {
            HiAILog.e(TAG, "onStart, context is null");
            return;
        }
        Bundle args = getArguments();
        // The download needs both the context and the request parcelable. The DownloadPresenter
        // must already be set through setPresenter, since it is called without a null check.
        if (args == null || args.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "onStart, bundle is null");
            return;
        }

        // 开始下载
        listener.startDownload();
    }

    protected void reportEvent(CallerInfo callerInfo, int installedNum, int totalNum, int errorCode) {
        // Nothing is notified without caller info or a non-empty client app name.
        if (callerInfo == null) {
            HiAILog.e(TAG, "callerInfo is null");
            return;
        }
        String clientAppName = callerInfo.getClientAppName();
        if (TextUtils.isEmpty(clientAppName)) {
            HiAILog.e(TAG, "clientAppName is null");
            return;
        }
        WatchNotificationManager wearNotificationMgr = WatchNotificationManager.getInstance();
        // Error code 0 posts an installed notification; any other code posts a failure carrying
        // that code.
        if (errorCode == 0) {
            wearNotificationMgr.notifyPluginInstalled(installedNum, totalNum, clientAppName);
        } else {
            wearNotificationMgr.notifyPluginUpdateFailed(installedNum, totalNum, errorCode, clientAppName);
        }
    }

    /**
     * Shows a toast only while the fragment is added and WatchDialogActivity is the top activity.
     */
    protected void showToastMessage(int messageId, int pluginAmount) {
        if ((context == null) || !isAdded()) {
            HiAILog.e(TAG, "onComplete, invalid mContext or fragment is not added to activity");
            return;
        }

        // 仅当前台界面为 WatchDialogActivity 时弹出 toast
        ComponentName currentActivity = AppUtil.getTopActivity(context);
        ComponentName targetActivity = new ComponentName(context, WatchDialogActivity.class);
        if (!targetActivity.equals(currentActivity)) {
            return;
        }

        // getIdentifier returns 0 if the toast style is not found on the device.
        int toastStyle = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Toast", null, null);
        Context mContext = new ContextThemeWrapper(context, toastStyle);

        // With an amount of 0, messageId is read as a plain string. Otherwise it is a plural
        // resource: an amount of 3 picks the form for 3 and fills 3 into it.
        if (pluginAmount == 0) {
            ToastUtil.showToast(mContext, context.getResources().getString(messageId));
        } else {
            ToastUtil.showToast(mContext, context.getResources().getQuantityString(messageId, pluginAmount, pluginAmount));
        }
    }

    public abstract void loadResourceRequest();

    public abstract void updateDownloadProgress(int downloadByte, int total);

    /**
     * Called from onComplete after the ongoing notification is cancelled and before the dialog is
     * dismissed.
     */
    public abstract void onDownloadFinished(int errorCode, int pluginInstallRet);

    /**
     * Called after the message view lookup and before the content view is set on the dialog data.
     */
    public abstract void initMsgView();

    /**
     * Called for every onProgress value, even when the fragment is detached.
     */
    public abstract void updateProgress(int progress);

    // downloadPresenter listener
    private DownloadPresenter listener;

    @Override
    public void setPresenter(DownloadPresenter listener) {
        // onStart uses this presenter to begin the download.
        this.listener = listener;
    }
}
