/*
 * Watch progress dialog for resource package downloads. loadResourceRequest creates a
 * ResPackageDownloadPresenter for a ResPackageRequest without storing the request, so
 * onDownloadFinished takes the caller from ResPackageRequestCallbackManager rather than from the
 * request. Counts go into the message text, and percentages go into an ongoing notification tagged
 * resPackage_download_dialog. Each finish produces one toast and one report under event code
 * 11115.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.ResPackageDownloadPresenter;
import com.huawei.hiai.ui.common.watch.AbsWatchResourceDownloadDialogFragment;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;

public class WatchResPackageDownloadDialogFragment extends AbsWatchResourceDownloadDialogFragment {
    private static final String TAG = "WatchResPackageDownloadDialogFragment";

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ResPackageRequest)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        ResPackageRequest resPackageRequest = (ResPackageRequest) this.resourceRequest;
        new ResPackageDownloadPresenter(resPackageRequest, this);
    }

    @Override
    public void updateDownloadProgress(int numberMax, int numberProgress) {
        // numberProgress is passed before numberMax as the format arguments.
        this.progressDialog.setMessageText(String.format(getString(R.string.hiai_download_dialog_progress_tips), Integer.valueOf(numberProgress), Integer.valueOf(numberMax)));
    }

    @Override
    public void onDownloadFinished(int totalCount, int successCount) {
        // The caller comes from the manager's current state, not from this fragment's request.
        CallerInfo callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        // Full success is tested first, so 0 of 0 counts as success. A partial result passes
        // successCount to pick the plural, e.g. 4 of 6 passes 4.
        if (successCount == totalCount) {
            showToastMessage(R.string.download_all_success, 0);
            reportEvent(callerInfo, 11115, R.string.download_all_success_toast, 0);
        } else if (successCount == 0) {
            showToastMessage(R.string.download_fail_all, 0);
            reportEvent(callerInfo, 11115, R.string.download_fail_all_toast, 0);
        } else {
            showToastMessage(R.plurals.download_partial_fail, successCount);
            reportEvent(callerInfo, 11115, R.plurals.download_partial_fail_toast, successCount);
        }
    }

    @Override
    public void updateProgress(int currentProgress) {
        WatchOnGoingNotificationManager.getInstance().showProgressNotification(WatchDialogActivity.class, "resPackage_download_dialog", currentProgress);
    }

    @Override
    public void initMsgView() {
    }
}
