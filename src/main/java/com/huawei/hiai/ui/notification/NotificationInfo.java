package com.huawei.hiai.ui.notification;

/**
 * Notification Message
 * */
public class NotificationInfo {

    private String text;

    /**
     * Serves as the notification id and the PendingIntent request code. It defaults to 0, and -1
     * makes NotificationHelper skip posting and cancelling.
     */
    private int id;

    /**
     * Both flags are volatile so a write from one thread, such as the cancel receiver, is visible
     * to readers on another.
     */
    private volatile boolean failed = false;

    private volatile boolean canceled = false;

    /**
     * get notification text
     *
     * @return Notification message
     */
    public String getText() {
        return text;
    }

    /**
     * get notification id
     *
     * @return Notification id
     */
    public int getId() {
        return id;
    }

    /**
     * check whether notification is failed
     *
     * @return notification state
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * check whether notification is Canceled
     *
     * @return notification state
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * set text
     *
     * @param text Notification message
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * set failed
     *
     * @param failed Notification is failed
     */
    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * set Canceled
     *
     * @param canceled Notification is canceled
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * set notification id
     * @param id Notification id
     */
    public void setId(int id) {
        this.id = id;
    }
}
