package com.huawei.hiai.ui.notification;

/**
 * notification of progress state
 */
public class DownloadingNotification extends ProgressNotificationBase {

    /**
     * Constructor of DownloadingNotification
     *
     * @param owner Notification
     */
    public DownloadingNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * getTitleResId
     * @return progress notification title
     */
    @Override
    public int getTitleResId() {
        // This title string is formatted with the notification text as its only argument.
        return 2131755154;
    }
}
