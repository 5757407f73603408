package com.huawei.hiai.ui.notification;

/**
 * notification of failed state
 *
 */
public class FailedNotification extends StatusNotification {

    /**
     * Constructor of FailedNotification
     *
     * @param owner Notification
     */
    public FailedNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show the notification message
     */
    @Override
    public void show() {
        super.show();
        // The parent show is a no-op; the title is formatted with the notification text.
        showNotification(2131755333);
    }
}
