package com.huawei.hiai.ui.notification;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * plugin resource notification
 */
public class ResourcePluginNotification extends NotificationBase implements DownloadNotification {

    private static final String TAG = "m";

    /**
     * Constructor of ResourcePluginNotification
     *
     * @param resourceInfo    {@link PluginResourceInfo}
     * @param notificationInfo  notification message
     */
    public ResourcePluginNotification(PluginResourceInfo resourceInfo, NotificationInfo notificationInfo) {
        super(resourceInfo, notificationInfo);
        // Starts in the waiting state: an empty progress bar with a cancel action, not yet posted.
        super.state = new WaitingProgressNotification(this);
    }

    /**
     * show the ui in init state
     */
    @Override
    public void showInitial() {
        // The initial UI is the same as showFailed.
        showFailed();
    }

    /**
     * show download failed ui
     */
    @Override
    public void showFailed() {
        // Failed and installed both use CompletedNotification, while canceled uses
        // FailedNotification.
        if (!(super.state instanceof CompletedNotification)) {
            super.state = new CompletedNotification(this);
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
        if (!(super.state instanceof FailedNotification)) {
            super.state = new FailedNotification(this);
        }
        super.state.show();
    }

    /**
     * show the ui when installed
     */
    @Override
    public void showInstalled() {
        if (!(super.state instanceof CompletedNotification)) {
            super.state = new CompletedNotification(this);
        }
        super.state.show();
    }

    /**
     * show the ui when download is paused
     */
    @Override
    public void showPaused() {
        // Paused is shown as the waiting-progress state.
        if (!(super.state instanceof WaitingProgressNotification)) {
            super.state = new WaitingProgressNotification(this);
        }
        super.state.show();
    }

    /**
     * update catalog download progress
     */
    @Override
    public void showProgress(int progress) {
        // The progress state is created once and reused for later updates.
        if (!(super.state instanceof DownloadProgressNotification)) {
            HiAILog.i(TAG, "set state a new downloading");
            super.state = new DownloadProgressNotification(this);
        }
        super.state.updateProgress(progress);
    }

    /**
     * refresh notification
     */
    @Override
    public void refresh() {
        // For the progress state, show is the inherited no-op and posts nothing.
        super.state.show();
    }
}
