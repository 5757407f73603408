/*
 * Shows a progress dialog while a presenter runs a resource download, and turns the presenter's
 * callbacks into progress, message and result-toast updates. The host attaches a context in
 * onAttach and injects a DownloadPresenter through setPresenter, and onCreateDialog builds the
 * DownloadProgressDialog that the progress callbacks update. onStart starts the download once per
 * showing, guarded by mDialogStarted, which onDismiss clears so a later showing can start again.
 * onComplete shows a toast only when DialogActivity is the top activity, then asks the base class
 * to dismiss. Subclasses supply the content setup in initDialogView.
 */
package com.huawei.hiai.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.hiai.R;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DownloadPresenter;
import com.huawei.hiai.ui.common.DownloadView;
import com.huawei.hiai.ui.phone.DialogActivity;
import com.huawei.hiai.ui.phone.DownloadProgressDialog;
import com.huawei.hiai.utils.ToastUtil;

import java.util.Locale;
import java.util.Optional;

public abstract class AbsResourceDownloadDialogFragment extends BaseDialogFragment implements DownloadView {
    private static final String TAG = AbsResourceDownloadDialogFragment.class.getSimpleName();

    /**
     * Set by setPresenter; onStart returns without downloading while it is null.
     */
    private DownloadPresenter mDownloadPresenter;

    /**
     * True from the first onStart until onDismiss, so a repeated onStart on the same showing does
     * not start a second download.
     */
    private boolean mDialogStarted;

    /**
     * Captured in onAttach; the callbacks below return early while it is null.
     */
    private Context mContext;

    /**
     * Created in onCreateDialog only when a context and its resources are available; the progress
     * callbacks skip their update while it is null.
     */
    private DownloadProgressDialog mProgressDialog;

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        // dismissActivity is inherited from BaseDialogFragment; here it takes the auto-update
        // flag as is.
        this.dismissActivity = autoUpdate;
    }

    @Override
    protected Optional<DialogData> getDialogData() {
        return Optional.empty();
    }

    @Override
    public void setPresenter(DownloadPresenter downloadPresenter) {
        mDownloadPresenter = downloadPresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        HiAILog.d(TAG, "onStart in resource download dialog");
        if (mDialogStarted) {
            HiAILog.e(TAG, "onStart methods had Execute");
            return;
        }
        // The flag is set before the checks below, so a start that fails on this showing is not
        // retried until onDismiss resets it.
        mDialogStarted = true;
        if (mContext == null) {
            HiAILog.e(TAG, "onStart context is null");
            return;
        }
        Bundle bundle = getArguments();
        // Only the presence of the request under this key is checked here; its content is not read
        // in this class.
        if (bundle == null || bundle.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "bundle is null");
            return;
        }
        if (mDownloadPresenter == null) {
            HiAILog.e(TAG, "mDownloadPresenter is null");
            return;
        }
        mDownloadPresenter.startDownload();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HiAILog.d(TAG, "onCreateDialog in resource download dialog");
        //Initialize the content view of the dialog fragment
        initDialogView();
        // Without a context the base class's default dialog is returned, so mProgressDialog stays
        // null and later progress updates are ignored.
        if (mContext == null) {
            HiAILog.e(TAG, "onCreateDialog context is null");
            return super.onCreateDialog(savedInstanceState);
        }
        Resources resources = mContext.getResources();
        if (resources == null) {
            HiAILog.e(TAG, "resources is null");
            return super.onCreateDialog(savedInstanceState);
        }
        mProgressDialog = new DownloadProgressDialog(mContext);
        mProgressDialog.setMessage(getString(R.string.dialog_progressbar));
        return mProgressDialog;
    }

    @Override
    public void onProgress(int process, int total, int downloadID) {
        if (mContext == null || !isAdded()) {
            return;
        }
        if (mProgressDialog == null) {
            HiAILog.e(TAG, "onProgress, mProgressDialog is null");
            return;
        }

        // Only process is shown; total and downloadID are not used here.
        mProgressDialog.setProgress(process);
    }

    @Override
    public void onDownloadChanged(int current, int total) {
        HiAILog.i(TAG, "on download changed");
        if (mContext == null || !isAdded()) {
            return;
        }
        if (mProgressDialog == null) {
            HiAILog.e(TAG, "onDownloadChanged mProgressDialog is null");
            return;
        }
        // The format string receives total first and current second, e.g. total 5 and current 2
        // fill the first placeholder with 5 and the second with 2.
        String progressMessage = String.format(Locale.ROOT, getString(R.string.dialog_progressbar_update), total, current);
        mProgressDialog.setMessage(progressMessage);
    }

    @Override
    public void onComplete(int count, int fail) {
        HiAILog.i(TAG, "download finish failed number is:" + fail);
        if (mContext == null || !isAdded()) {
            return;
        }

        ComponentName componentName = new ComponentName(mContext, DialogActivity.class);
        ComponentName currentActivityName = AppUtil.getTopActivity(mContext);
        if (componentName.equals(currentActivityName)) { //Only when DialogActivity is in the foreground, a prompt is shown.
            if (fail != 0) {
                // The plural form is chosen by fail and fail is also the format argument, e.g.
                // fail 3 selects the form for 3 and inserts 3.
                String failedMsg = mContext.getResources().getQuantityString(R.plurals.dialog_failed_upgrade, fail, fail);
                ToastUtil.showActivityToast(this.getActivity(), failedMsg);
            } else {
                ToastUtil.showActivityToast(this.getActivity(), mContext.getResources().getString(R.string.dialog_success_upgrade));
            }
        }
        // Dismiss is requested whether or not a toast was shown and however many downloads failed.
        notifyDialogDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset so the next showing of this fragment starts a new download in onStart.
        mDialogStarted = false;
    }

    // create dialog view
    protected abstract void initDialogView();
}
