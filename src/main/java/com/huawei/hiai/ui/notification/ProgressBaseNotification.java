/*
 * Base state for notifications that show an empty determinate bar and a cancel button. Each show
 * call builds a fresh notification and posts it under the notification's id. The title comes from
 * the subclass's getTitleResId, formatted with the NotificationInfo text. Unlike
 * ProgressNotificationBase, it keeps no builder and never advances the bar.
 */
package com.huawei.hiai.ui.notification;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;

import java.util.Locale;

/**
 * notification base class with an empty progress bar and a cancel action
 *
 */
public abstract class ProgressBaseNotification extends NotificationState {

    /**
     * Constructor of ProgressBaseNotification
     *
     * @param owner Notification
     */
    public ProgressBaseNotification(NotificationBase owner) {
        super(owner);
    }

    /**
     * show notification message
     */
    @Override
    public void show() {
        super.show();

        PluginResourceInfo pluginResourceInfo = super.owner.getResourceInfo();
        NotificationInfo info = super.owner.getNotificationInfo();

        Intent cancelIntent = new Intent("com.huawei.hiai.notification.action");
        cancelIntent.setPackage("com.huawei.hiai");
        // CancelReceiver reads this extra to find the plugin. The notification id, used as the
        // PendingIntent request code below, keeps cancel intents of different plugins apart, and
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id.
        cancelIntent.putExtra("plugin_name", pluginResourceInfo.getPluginName());
        // 创建取消按钮发送的广播
        PendingIntent cancelPendingIntent =
            PendingIntent.getBroadcast(context, info.getId(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The title resource is used as a format pattern with the info text as its argument, using
        // Locale.ROOT.
        String title = String.format(Locale.ROOT, context.getString(getTitleResId()), info.getText());
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, "1")
                .setSmallIcon(2131231156)
                .setContentTitle(title)
                .setProgress(100, 0, false)
                .setGroup("com.huawei.hiai.notification.group")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(2131231156,
                        context.getString(2131755147), cancelPendingIntent);
        // The ongoing flag keeps the entry from being swiped away. Reusing the id replaces
        // whatever this plugin showed before.
        NotificationHelper.getInstance().postNotification(info.getId(), builder.build());
    }

    abstract int getTitleResId();
}
