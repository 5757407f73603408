package com.huawei.hiai.ui.notification;

import android.content.Context;

import com.huawei.hiai.utils.AppContextHolder;

/**
 * Notification state
 *
 */
public class NotificationState {

    /**
     * The application context is read when each state object is created.
     */
    Context context = AppContextHolder.getAppContext();

    NotificationBase owner;

    /**
     * Constructor of NotificationState
     * @param owner Notification
     */
    public NotificationState(NotificationBase owner) {
        this.owner = owner;
    }

    /**
     * show basic information
     * */
    public void show() {}

    /**
     * update progress information
     *
     * @param progress download progress
     * */
    public void updateProgress(int progress) {}
}
