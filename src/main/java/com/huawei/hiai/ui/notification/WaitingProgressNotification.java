package com.huawei.hiai.ui.notification;

/**
 * the notification of waiting state
 */
public class WaitingProgressNotification extends ProgressBaseNotification {

    /**
     * Constructor of WaitingProgressNotification
     *
     * @param owner  NotificationBase
     */
    public WaitingProgressNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * get getTitleResId
     *
     * @return the title
     */
    @Override
    public int getTitleResId() {
        // This title string is formatted with the notification text as its only argument.
        return 2131755363;
    }

}
