/*
 * Process-wide wrapper around NotificationManagerCompat, bound to the application context. Every
 * post and cancel in this package goes through it. An id of -1 is treated as no notification, so
 * such calls log and return without reaching the system.
 */
package com.huawei.hiai.ui.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * push notification help class
 *
 */
public class NotificationHelper {
    private static final String TAG = "a";

    private Context context;

    private NotificationManagerCompat notificationManager;

    /**
     * Marked volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private volatile static NotificationHelper instance;

    /**
     * get entity instance
     *
     * @return instance of NotificationHelper
     */
    public static NotificationHelper getInstance() {
        // Checked again inside the lock because another thread may have created the instance
        // between the first check and taking the monitor.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }

        return instance;
    }

    private NotificationHelper() {
        this.context = AppContextHolder.getAppContext();
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * cancelNotification
     *
     * @param id notification id
     */
    public void cancelNotification(int id) {
        if (id == -1) {
            HiAILog.i(TAG, "notification id invalid in cancel");
            return;
        }

        notificationManager.cancel(id);
    }

    /**
     * show notification
     *
     * @param id  notification id
     * @param notification {@link Notification}
     */
    public void postNotification(int id, Notification notification) {
        if (id == -1) {
            HiAILog.i(TAG, "notification id invalid in notify");
            return;
        }

        if (notification == null) {
            HiAILog.i(TAG, "notification is null");
            return;
        }

        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(id, notification);
    }
}
