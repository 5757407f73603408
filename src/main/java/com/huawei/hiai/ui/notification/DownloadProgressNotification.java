package com.huawei.hiai.ui.notification;

/**
 * download notification in progress state
 *
 */
public class DownloadProgressNotification extends ProgressNotificationBase {

    /**
     * Constructor of DownloadProgressNotification
     *
     * @param owner Notification
     */
    public DownloadProgressNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * getTitleResId
     * @return the title
     */
    @Override
    public int getTitleResId() {
        // This title string is formatted with the notification text as its only argument.
        return 2131755337;
    }
}
