/*
 * Host activity on the watch that turns a "dialog_data" bundle from its intent into one dialog
 * fragment. onCreate and onNewIntent parse the intent and finish the activity when no bundle is
 * found. Otherwise they open the download progress fragment, when the bundle's "from_notification"
 * flag is set on creation, or go through the inherited showDialogByType. showDialog maps a type
 * tag to a show method, and every fragment created receives the same bundle as its arguments and
 * is shown under its type tag.
 */
package com.huawei.hiai.ui.watch;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.BaseDialogActivity;
import com.huawei.hiai.ui.DialogWindowUtil;

public class WatchDialogActivity extends BaseDialogActivity {
    /**
     * Read from the bundle on each parse; it selects between the progress fragment and the typed
     * dialog path.
     */
    private boolean fromNotification;

    private boolean parseIntent(Intent intent) {
        if (intent == null) {
            HiAILog.e(WatchDialogActivity.class.getSimpleName(), "intent is null");
            return false;
        }
        // If reading the extra throws, dialogData keeps its previous value, such as a bundle
        // restored from saved state in onCreate, and parsing can still succeed with it; if the
        // extra is absent the call yields null and parsing fails.
        try {
            this.dialogData = intent.getBundleExtra("dialog_data");
        } catch (BadParcelableException e) {
            HiAILog.e(WatchDialogActivity.class.getSimpleName(), "resource request is not exist");
        }
        if (this.dialogData == null) {
            HiAILog.e(WatchDialogActivity.class.getSimpleName(), "mDialogData is null");
            return false;
        }
        this.fromNotification = this.dialogData.getBoolean("from_notification");
        return true;
    }

    /**
     * Used only for notification launches; its fragment tag is not one of the tags handled by
     * showDialog.
     */
    private void showDownloadProgress() {
        DialogFragment dialogFragment = new WatchDownloadProgressFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "downloadProgressFragment");
    }

    @Override
    public void showPluginDataRemind() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showPluginMobileDataRemind called");
        DialogFragment dialogFragment = new WatchPluginDataRemindDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "plugin_mobile_data_remind_dialog");
    }

    @Override
    public void showResPackageDataRemind() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showResPackageMobileDataRemind called");
        DialogFragment dialogFragment = new WatchResPackageDataRemindDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "resPackage_mobile_data_remind_dialog");
    }

    @Override
    public void showModelDataRemind() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showModelMobileDataRemind called");
        DialogFragment dialogFragment = new WatchModelDataRemindDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "model_mobile_data_remind_dialog");
    }

    @Override
    public void showAutoUpdateRemind() {
        // Only logs; no fragment is shown for the auto-update reminder on the watch.
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showAutoUpdateRemind called");
    }

    @Override
    public void showModelDownloadProgress() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showModelDownloadProgress called");
        DialogFragment dialogFragment = new WatchModelDownloadDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "model_download_dialog");
    }

    @Override
    public void showResPackageDownloadProgress() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showResPackageDownloadProgress called");
        DialogFragment dialogFragment = new WatchResPackageDownloadDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "resPackage_download_dialog");
    }

    @Override
    public void showPluginDownloadProgress() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showPluginDownloadProgress called");
        DialogFragment dialogFragment = new WatchPluginDownloadDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "plugin_download_dialog");
    }

    @Override
    protected void showDialog(String tag) {
        // Six tags have cases here; any other tag, including those used by showPluginDataRemind,
        // showModelDataRemind and showPluginDownloadProgress, is only logged as invalid.
        switch (tag) {
            case "plugin_download_tips_dialog":
                showPluginDownloadTips();
                break;
            case "resPackage_download_dialog":
                showResPackageDownloadProgress();
                break;
            case "resPackage_mobile_data_remind_dialog":
                showResPackageDataRemind();
                break;
            case "resPackage_download_tips_dialog":
                showResPackageDownloadTips();
                break;
            case "model_download_tips_dialog":
                showModelDownloadTips();
                break;
            case "model_download_dialog":
                showModelDownloadProgress();
                break;
            default:
                HiAILog.e(WatchDialogActivity.class.getSimpleName(), "invalid dialog type: " + tag);
                break;
        }
    }

    public void showPluginDownloadTips() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showDownloadInstallTips called");
        DialogFragment dialogFragment = new WatchPluginDownloadTipsDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "plugin_download_tips_dialog");
    }

    public void showModelDownloadTips() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showModelDownloadTips called");
        DialogFragment dialogFragment = new WatchModelDownloadTipsDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "model_download_tips_dialog");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DialogWindowUtil.setPrivateFlag(getWindow());
        super.onCreate(savedInstanceState);
        // A bundle saved under "save_state" is restored first; parseIntent then replaces it with
        // the intent's bundle unless reading the extra throws.
        if (savedInstanceState != null) {
            this.dialogData = savedInstanceState.getBundle("save_state");
        }
        if (!parseIntent(getIntent())) {
            HiAILog.e(WatchDialogActivity.class.getSimpleName(), "mDialogData or intent is null");
            finishActivity();
        } else if (this.fromNotification) {
            showDownloadProgress();
        } else {
            showDialogByType();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!parseIntent(intent)) {
            HiAILog.e(WatchDialogActivity.class.getSimpleName(), "mDialogData or intent is null");
            finishActivity();
        } else if (!this.fromNotification) {
            showDialogByType();
        }
    }

    public void showResPackageDownloadTips() {
        HiAILog.i(WatchDialogActivity.class.getSimpleName(), "showResPackageDownloadTips called");
        DialogFragment dialogFragment = new WatchResPackageDownloadTipsDialogFragment();
        dialogFragment.setArguments(this.dialogData);
        dialogFragment.show(getFragmentManager(), "resPackage_download_tips_dialog");
    }
}
