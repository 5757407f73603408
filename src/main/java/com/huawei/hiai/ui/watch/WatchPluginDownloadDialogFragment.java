/*
 * Watch progress dialog for plugin downloads, whose wording depends on whether every plugin in the
 * request is already up to date (an update) or new plugins are fetched. loadResourceRequest stores
 * a PluginResourceRequest and creates a WatchPluginDownloadPresenter on this fragment. The
 * progress, finish and message methods all read pluginRequest and call
 * ResourceRequestUtil.allPluginsUpToDate to choose strings and event codes: 11113 for the update
 * case and 11114 otherwise. Progress is also shown in an ongoing notification tagged
 * plugin_download_dialog.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.watch.AbsWatchResourceDownloadDialogFragment;
import com.huawei.hiai.ui.watch.common.WatchOnGoingNotificationManager;
import com.huawei.hiai.utils.ResourceRequestUtil;

public class WatchPluginDownloadDialogFragment extends AbsWatchResourceDownloadDialogFragment {
    private static final String TAG = "WatchPluginDownloadDialogFragment";
    /**
     * Null until loadResourceRequest sees a plugin request; most methods here dereference it
     * without a check.
     */
    private PluginResourceRequest pluginRequest;

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof PluginResourceRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest, invalid PluginResourceRequest");
            return;
        }
        PluginResourceRequest pluginResourceRequest = (PluginResourceRequest) this.resourceRequest;
        this.pluginRequest = pluginResourceRequest;
        new WatchPluginDownloadPresenter(pluginResourceRequest, this);
    }

    @Override
    public void updateDownloadProgress(int numberMax, int numberProgress) {
        // Each count change resets the bar to 0 and posts the ongoing notification again at 0;
        // percentages arrive later through updateProgress.
        this.progressDialog.setProgress(0);
        CallerInfo callerInfo = this.pluginRequest.getCallerInfo();
        WatchOnGoingNotificationManager.getInstance().showOngoingNotification(WatchDialogActivity.class, "plugin_download_dialog", this.pluginRequest, 0);
        // This test chooses both the event code and the message string. The update branch returns
        // early, so each call makes only one report.
        if (ResourceRequestUtil.allPluginsUpToDate(this.pluginRequest)) {
            HiAILog.i(TAG, "onDownloadChanged, update plugin");
            reportEvent(callerInfo, 11113, R.string.plugin_update_arg1, 0);
            this.progressDialog.setMessageText(String.format(getString(R.string.plugin_update_progress), Integer.valueOf(numberProgress), Integer.valueOf(numberMax)));
            return;
        }
        HiAILog.i(TAG, "onDownloadChanged, download plugin");
        reportEvent(callerInfo, 11114, R.string.download_percent, 0);
        this.progressDialog.setMessageText(String.format(getString(R.string.download_dialog_progress_tips), Integer.valueOf(numberProgress), Integer.valueOf(numberMax)));
    }

    @Override
    public void onDownloadFinished(int totalCount, int successCount) {
        boolean isNotPluginDownload = ResourceRequestUtil.allPluginsUpToDate(this.pluginRequest);
        CallerInfo callerInfo = this.pluginRequest.getCallerInfo();
        // The event code follows the same split as progress: 11113 when all plugins were up to
        // date, 11114 otherwise.
        int eventId = isNotPluginDownload ? 11113 : 11114;
        // Checked in this order, so 0 of 0 counts as full success. A partial result passes
        // successCount to pick the plural, e.g. 2 of 3 passes 2.
        if (successCount == totalCount) {
            showToastMessage(isNotPluginDownload ? R.string.download_all_success : R.string.plugin_download_all_success, 0);
            reportEvent(callerInfo, eventId, isNotPluginDownload ? 2131755328 : R.string.plugin_download_all_success_toast, 0);
        } else if (successCount == 0) {
            showToastMessage(isNotPluginDownload ? R.string.download_fail_all : R.string.plugin_download_fail_all, 0);
            reportEvent(callerInfo, eventId, isNotPluginDownload ? 2131755333 : R.string.plugin_download_fail_all_toast, 0);
        } else {
            showToastMessage(isNotPluginDownload ? 2131689476 : R.plurals.plugin_download_partial_fail, successCount);
            reportEvent(callerInfo, eventId, isNotPluginDownload ? 2131689478 : R.plurals.plugin_download_partial_fail_toast, successCount);
        }
    }

    @Override
    public void updateProgress(int currentProgress) {
        WatchOnGoingNotificationManager.getInstance().showOngoingNotification(WatchDialogActivity.class, "plugin_download_dialog", this.pluginRequest, currentProgress);
    }

    @Override
    public void initMsgView() {
        // Without a message view nothing is set. Otherwise the update title or the download title
        // is shown, chosen by the same up-to-date test.
        if (this.msgContent == null) {
            HiAILog.e(TAG, "packContentView, mMsgContent is null");
        } else if (ResourceRequestUtil.allPluginsUpToDate(this.pluginRequest)) {
            HiAILog.i(TAG, "packContentView, update plugin");
            this.msgContent.setText(R.string.plugin_update_title);
        } else {
            HiAILog.i(TAG, "packContentView, download plugin");
            this.msgContent.setText(R.string.plugin_download_dialog_title);
        }
    }
}
