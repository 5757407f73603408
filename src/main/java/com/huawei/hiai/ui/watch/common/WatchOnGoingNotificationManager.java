/*
 * Shows one ongoing download notification under a fixed tag and id, with an icon that steps with
 * progress, and removes it on request. The singleton's constructor registers a channel whose id is
 * the app name string, and buildNotification sets that same id on every builder.
 * showOngoingNotification maps progress to an icon and skips posting when the icon equals the one
 * last posted. Otherwise it rebuilds the builder with a tap intent that reopens the given activity
 * and reposts. cancelNotification removes the notification and resets lastIconLevel, so the next
 * show always posts.
 */
package com.huawei.hiai.ui.watch.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.R;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

public class WatchOnGoingNotificationManager {
    private static final String NOTIFICATION_TAG = "Ongoing_Overview";
    private static final String TAG = "WatchOnGoingNotificationManager";
    private static WatchOnGoingNotificationManager instance = new WatchOnGoingNotificationManager();
    private Notification.Builder builder;
    /**
     * -1 matches no icon, so the first show after start or cancel always posts.
     */
    private int lastIconLevel = -1;
    /**
     * Fetched once when the singleton is created; the constructor only logs when it is null.
     */
    private NotificationManager manager = ((NotificationManager) AppContextHolder.getAppContext().getSystemService(NotificationManager.class));

    private WatchOnGoingNotificationManager() {
        // The channel id is the app name string and must match the id that buildNotification sets,
        // or posts would not land in this channel. The name is the literal "2" and the importance
        // is 3 (default).
        NotificationChannel channel = new NotificationChannel(AppContextHolder.getAppContext().getString(R.string.app_name), "2", 3);
        NotificationManager notificationManager = this.manager;
        if (notificationManager == null) {
            HiAILog.e(TAG, "WatchOnGoingNotificationManager notificationManager is null");
        } else {
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static WatchOnGoingNotificationManager getInstance() {
        return instance;
    }

    private void buildNotification(Intent intent, int icon) {
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT. Because the request code is always 0,
        // every rebuild reuses the same pending intent and replaces its extras with the latest
        // dialog type and request.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContextHolder.getAppContext(), 0, intent, 134217728);
        // The same drawable id serves as the small icon and, decoded to a bitmap, as the large
        // icon. setDefaults(-1) is Notification.DEFAULT_ALL.
        this.builder = new Notification.Builder(AppContextHolder.getAppContext()).setContentText(AppContextHolder.getAppContext().getString(R.string.app_name)).setContentIntent(pendingIntent).setOngoing(true).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(AppContextHolder.getAppContext().getResources(), icon)).setChannelId(AppContextHolder.getAppContext().getString(R.string.app_name)).setDefaults(-1);
    }

    // Maps a progress percentage to one of the progress icon steps.
    private int getProgressIcon(int progress) {
        // Each bound is an inclusive upper limit checked in order. For example, progress 40 passes
        // neither 16 nor 32 and stops at 48, and progress 70 lands in the 85 band. Negative values
        // fall into the first band. Values above 100 are logged and also get the first band's
        // icon.
        if (progress <= 16) {
            return 2131231193;
        }
        if (progress <= 32) {
            return 2131231195;
        }
        if (progress <= 48) {
            return 2131231191;
        }
        if (progress <= 64) {
            return 2131231194;
        }
        if (progress <= 85) {
            return 2131231190;
        }
        if (progress <= 100) {
            return 2131231192;
        }
        HiAILog.i(TAG, "invalid progress");
        return 2131231193;
    }

    private Intent createIntent(Class parentActivity, String dialogType, PluginResourceRequest request) {
        HiAILog.i(TAG, "create intent, dialogType is " + dialogType);
        Intent intent = new Intent(AppContextHolder.getAppContext(), parentActivity);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity start from the
        // application context rather than from an activity.
        intent.setFlags(268435456);
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_notification", true);
        bundle.putString("dialog_type", dialogType);
        // request is null when the call comes through showProgressNotification.
        bundle.putParcelable("resource_download_information", request);
        intent.putExtra("dialog_data", bundle);
        return intent;
    }

    public void cancelNotification() {
        HiAILog.i(TAG, "Cancel ongoing notification");
        // The tag and id must match those used by notify in showOngoingNotification, or a
        // different notification would be targeted.
        this.manager.cancel(NOTIFICATION_TAG, 111111);
        // The next download's first show posts again.
        this.lastIconLevel = -1;
    }

    public void showProgressNotification(Class clazz, String dialogType, int progress) {
        showOngoingNotification(clazz, dialogType, null, progress);
    }

    public void showOngoingNotification(Class parentActivity, String dialogType, PluginResourceRequest request, int progress) {
        HiAILog.i(TAG, "Show ongoing notification");
        int icon = getProgressIcon(progress);
        // Only a change of icon band causes a repost. For example, progress 10 and then 15 posts
        // once, and 20 posts again because it crosses into the next band. The tap intent therefore
        // keeps the dialog type from the last post until the band changes.
        if (icon == this.lastIconLevel) {
            HiAILog.i(TAG, "show icon same, no need update notification");
            return;
        }
        buildNotification(createIntent(parentActivity, dialogType, request), icon);
        this.manager.notify(NOTIFICATION_TAG, 111111, this.builder.build());
        // Updated only after notify has been called, so a build failure leaves the old level and
        // the next call tries again.
        this.lastIconLevel = icon;
    }
}
