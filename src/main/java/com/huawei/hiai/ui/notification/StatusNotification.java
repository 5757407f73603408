/*
 * Base for one-off status states. Subclasses call showNotification with a string resource, which
 * is formatted with the NotificationInfo text. It then cancels whatever is shown under the
 * notification's id and posts a plain grouped notification in its place, with no progress bar,
 * action or ongoing flag.
 */
package com.huawei.hiai.ui.notification;

import androidx.core.app.NotificationCompat;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Locale;

/**
 * Status notification base class
 *
 */
public class StatusNotification extends NotificationState {
    private static final String TAG = "q";

    /**
     * Constructor of StatusNotification
     *
     * @param owner notification
     */
    public StatusNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show notification text
     *
     * @param stringId Text ID
     */
    protected void showNotification(int stringId) {
        NotificationInfo info = super.owner.getNotificationInfo();
        String title = String.format(Locale.ROOT, context.getString(stringId), info.getText());
        HiAILog.i(TAG, "notify : " + title);
        // Cancelling first removes any ongoing progress entry with its cancel action before the
        // plain status is posted under the same id.
        NotificationHelper.getInstance().cancelNotification(info.getId());
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, "1")
                .setSmallIcon(2131231156)
                .setContentTitle(title)
                .setGroup("com.huawei.hiai.notification.group");
        NotificationHelper.getInstance().postNotification(info.getId(), builder.build());
    }
}
