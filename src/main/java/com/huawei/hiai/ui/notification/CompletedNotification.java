package com.huawei.hiai.ui.notification;

/**
 * notification of Completed state
 *
 */
public class CompletedNotification extends StatusNotification {

    /**
     * Constructor of CompletedNotification
     *
     * @param owner Notification
     */
    public CompletedNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show completed notification
     */
    @Override
    public void show() {
        super.show();
        // The parent show is a no-op; the title is formatted with the notification text.
        showNotification(2131755328);
    }
}
