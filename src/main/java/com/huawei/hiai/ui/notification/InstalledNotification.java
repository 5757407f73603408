package com.huawei.hiai.ui.notification;

/**
 * notification of installed state
 *
 */
public class InstalledNotification extends StatusNotification {

    /**
     * The constructor of InstalledNotification
     *
     * @param owner Notification
     */
    public InstalledNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show installed notification
     */
    @Override
    public void show() {
        super.show();
        // The parent show is a no-op; the title is formatted with the notification text.
        showNotification(2131755233);
    }
}
