package com.huawei.hiai.ui.notification;

/**
 * notification of paused state
 *
 */
public class PausedNotification extends ProgressBaseNotification {

    /**
     * Constructor of PausedNotification
     *
     * @param owner Notification
     */
    public PausedNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * getTitleResId
     * @return Paused notification title
     */
    @Override
    public int getTitleResId() {
        // This title string is formatted with the notification text as its only argument.
        return 2131755362;
    }
}
