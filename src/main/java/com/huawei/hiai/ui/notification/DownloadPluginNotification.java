package com.huawei.hiai.ui.notification;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Plugin download notification
 *
 */
public class DownloadPluginNotification extends NotificationBase implements DownloadNotification {

    private static final String TAG = "l";

    /**
     * Constructor of DownloadPluginNotification
     *
     * @param resourceInfo    {@link PluginResourceInfo}
     * @param notificationInfo  notification message
     */
    public DownloadPluginNotification(PluginResourceInfo resourceInfo, NotificationInfo notificationInfo) {
        super(resourceInfo, notificationInfo);
        // Starts in the paused state; nothing is posted until a show or refresh call.
        super.state = new PausedNotification(this);
    }

    /**
     * show the ui in init state
     */
    @Override
    public void showInitial() {
        // The initial UI is the failed UI.
        showFailed();
    }

    /**
     * show download failed ui
     */
    @Override
    public void showFailed() {
        // The state object is reused when it already has the target type, so a repeated call only
        // re-posts.
        if (!(super.state instanceof DownloadFailedNotification)) {
            super.state = new DownloadFailedNotification(this);
        }
        super.state.show();
    }

    /**
     * show download waiting ui
     */
    @Override
    public void showWaiting() {
        if (!(super.state instanceof DownloadWaitingNotification)) {
            super.state = new DownloadWaitingNotification(this);
        }
        super.state.show();
    }

    /**
     * show ui after the downloading is canceled
     */
    @Override
    public void showCanceled() {
        if (!(super.state instanceof DownloadCanceledNotification)) {
            super.state = new DownloadCanceledNotification(this);
        }
        super.state.show();
    }

    /**
     * show the ui when installed
     */
    @Override
    public void showInstalled() {
        if (!(super.state instanceof InstalledNotification)) {
            super.state = new InstalledNotification(this);
        }
        super.state.show();
    }

    /**
     * show the ui when download is paused
     */
    @Override
    public void showPaused() {
        if (!(super.state instanceof PausedNotification)) {
            super.state = new PausedNotification(this);
        }
        super.state.show();
    }

    /**
     * update catalog download progress
     */
    @Override
    public void showProgress(int progress) {
        // A new downloading state builds its notification builder and cancel intent once; later
        // progress updates reuse them.
        if (!(super.state instanceof DownloadingNotification)) {
            HiAILog.i(TAG, "set state a new downloading");
            super.state = new DownloadingNotification(this);
        }

        super.state.updateProgress(progress);
    }

    /**
     * refresh notification
     */
    @Override
    public void refresh() {
        HiAILog.i(TAG, "refresh : " + super.getResourceInfo().getPluginName());
        // Re-posts the current state. For a downloading state, show is the inherited no-op, so
        // nothing is posted until the next progress update.
        super.state.show();
    }
}
