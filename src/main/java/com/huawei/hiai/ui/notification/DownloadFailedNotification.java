package com.huawei.hiai.ui.notification;

/**
 * notification of download failed state
 *
 */
public class DownloadFailedNotification extends StatusNotification {

    /**
     * Constructor of DownloadFailedNotification
     *
     * @param owner Notification
     */
    public DownloadFailedNotification(NotificationBase owner) {
        // The parent show is a no-op.
        super(owner);
    }

    /**
     * show the notification message
     */
    @Override
    public void show() {
        super.show();
        // The title is this string formatted with the notification text.
        showNotification(2131755153);
    }
}
