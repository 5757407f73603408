/*
 * Base state for an active download. The constructor builds one NotificationCompat.Builder with
 * the title, group, ongoing flag and cancel action. Each updateProgress call sets the bar and
 * percentage text on that same builder and reposts it under the notification's id.
 * setOnlyAlertOnce keeps these frequent reposts from alerting again. Subclasses supply only the
 * title resource.
 */
package com.huawei.hiai.ui.notification;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * progress base class of notification
 *
 */
public abstract class ProgressNotificationBase extends NotificationState {

    /**
     * Reused across updates, so the title and cancel action are fixed at construction. A later
     * change to the NotificationInfo text does not reach this notification.
     */
    private NotificationCompat.Builder builder;

    /**
     * Constructor of ProgressNotificationBase
     *
     * @param owner Notification
     */
    public ProgressNotificationBase(NotificationBase owner) {
        super(owner);
        // getTitleResId runs from the superclass constructor, before subclass fields are assigned,
        // so overrides must not depend on them; the shown overrides return constants.
        initBuilder();
    }

    private void initBuilder() {
        Intent cancelIntent = new Intent("com.huawei.hiai.notification.action");
        cancelIntent.setPackage("com.huawei.hiai");
        PluginResourceInfo pluginResourceInfo = super.owner.getResourceInfo();
        NotificationInfo info = super.owner.getNotificationInfo();

        // The same action, extra and request-code scheme as in ProgressBaseNotification, so
        // CancelReceiver treats both cancel buttons alike.
        cancelIntent.putExtra("plugin_name", pluginResourceInfo.getPluginName());
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context,
                info.getId(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String title = String.format(Locale.ROOT, context.getString(getTitleResId()), info.getText());
        builder = new NotificationCompat.Builder(context, "1")
                .setSmallIcon(2131231156)
                .setContentTitle(title)
                .setGroup("com.huawei.hiai.notification.group")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(2131231156,
                        context.getString(2131755147), cancelPendingIntent);
    }


    /**
     * update catalog progress
     *
     * @param progress download progress
     */
    @Override
    public void updateProgress(int progress) {
        HiAILog.i("ProgressStateNotification", "download percent " + progress);
        super.updateProgress(progress);
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        // Progress is read as a percentage out of 100. Example: 45 becomes 0.45, which the percent
        // formatter shows as 45% in the default locale.
        builder.setProgress(100, progress, false)
                .setContentText(percentFormat.format(progress / 100.0));
        // Reposting under the same id replaces the previous progress notification rather than
        // adding a new one.
        NotificationHelper.getInstance().postNotification(super.owner.getNotificationInfo().getId(), builder.build());
    }

    /**
     * getTitleResId
     *
     * @return title string resource id
     */
    abstract int getTitleResId();
}
