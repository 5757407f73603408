package com.huawei.hiai.ui.notification;

/**
 * download notification in waiting state
 *
 */
public class DownloadWaitingNotification extends StatusNotification {

    /**
     * Constructor of DownloadWaitingNotification
     *
     * @param owner Notification
     */
    public DownloadWaitingNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show notification
     */
    @Override
    public void show() {
        super.show();
        // The parent show is a no-op; the title is formatted with the notification text.
        showNotification(2131755237);
    }
}
