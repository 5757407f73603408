/*
 * Watch progress dialog for model downloads. loadResourceRequest accepts only a
 * ModelResourceRequest, keeps it, and creates a ModelDownloadPresenter bound to this fragment.
 * Item counts go to the message text through updateDownloadProgress, and percentages go to an
 * ongoing notification through updateProgress. onDownloadFinished picks one toast and one report
 * under event code 11112 from the success count. It reads modelRequest, so it relies on
 * loadResourceRequest having stored a model request first.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.ModelDownloadPresenter;
import com.huawei.hiai.ui.common.watch.AbsWatchResourceDownloadDialogFragment;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;

public class WatchModelDownloadDialogFragment extends AbsWatchResourceDownloadDialogFragment {
    private static final String TAG = "WatchModelDownloadDialogFragment";
    /**
     * Set only by loadResourceRequest, and stays null when the request was of another type.
     */
    private ModelResourceRequest modelRequest;

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ModelResourceRequest)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        ModelResourceRequest modelResourceRequest = (ModelResourceRequest) this.resourceRequest;
        this.modelRequest = modelResourceRequest;
        // The new presenter is not kept in a field here; this fragment is passed to it as the
        // view.
        new ModelDownloadPresenter(modelResourceRequest, this);
    }

    @Override
    public void updateDownloadProgress(int numberMax, int numberProgress) {
        // numberProgress is passed before numberMax as the format arguments, e.g. 2 then 5 for the
        // second of five items.
        this.progressDialog.setMessageText(String.format(getString(R.string.hiai_download_dialog_progress_tips), Integer.valueOf(numberProgress), Integer.valueOf(numberMax)));
    }

    @Override
    public void onDownloadFinished(int totalCount, int successCount) {
        CallerInfo callerInfo = this.modelRequest.getCallerInfo();
        // Full success is tested first, so 0 of 0 counts as success. A partial result picks the
        // plural form by successCount, e.g. 3 of 5 passes 3.
        if (successCount == totalCount) {
            showToastMessage(R.string.download_all_success, 0);
            reportEvent(callerInfo, 11112, R.string.download_all_success_toast, 0);
        } else if (successCount == 0) {
            showToastMessage(R.string.download_fail_all, 0);
            reportEvent(callerInfo, 11112, R.string.download_fail_all_toast, 0);
        } else {
            showToastMessage(R.plurals.download_partial_fail, successCount);
            reportEvent(callerInfo, 11112, R.plurals.download_partial_fail_toast, successCount);
        }
    }

    @Override
    public void updateProgress(int currentProgress) {
        WatchOnGoingNotificationManager.getInstance().showProgressNotification(WatchDialogActivity.class, "model_download_dialog", currentProgress);
    }

    @Override
    public void initMsgView() {
    }
}
