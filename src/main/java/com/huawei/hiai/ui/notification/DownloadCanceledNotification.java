package com.huawei.hiai.ui.notification;

/**
 * Notification of download canceled state
 *
 */
public class DownloadCanceledNotification extends StatusNotification {

    /**
     * Constructor of DownloadCanceledNotification
     *
     * @param owner Notification
     */
    public DownloadCanceledNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show the notification message
     */
    @Override
    public void show() {
        super.show();
        // The parent show is a no-op; the title is formatted with the notification text.
        showNotification(2131755236);
    }

}
