/*
 * Turns plugin download callbacks into updates on one DownloadNotification. onProgress works only
 * when the notification is a NotificationBase whose NotificationInfo exists and does not report
 * failure; it shows the progress and then clears the info's canceled flag. onStatus maps status
 * codes to notification states, and on status 4 it also asks PluginNotificationManager to refresh
 * all notifications.
 */
package com.huawei.hiai.ui.notification.callback;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.notification.DownloadNotification;
import com.huawei.hiai.ui.notification.NotificationBase;
import com.huawei.hiai.ui.notification.NotificationInfo;
import com.huawei.hiai.ui.notification.PluginNotificationManager;

public class NotificationCallback implements IPluginDownloadCallback {
    private static final String TAG = "NotificationCallback";

    /**
     *  The NotificationCallback owned Notification
     */
    private DownloadNotification notification;

    public NotificationCallback(DownloadNotification notification) {
        this.notification = notification;
    }

    /**
     * Reports true when the notification is not a NotificationBase (a null notification included)
     * or has no NotificationInfo; otherwise it returns the info's failed flag, so a failed
     * download counts as canceled here.
     */
    public boolean isDownloadCanceled() {
        if (!(notification instanceof NotificationBase)) {
            HiAILog.e(TAG, "notification error");
            return true;
        }
        NotificationInfo notificationInfo = ((NotificationBase) notification).getNotificationInfo();
        if (notificationInfo == null) {
            HiAILog.e(TAG, "isDownloadCanceled, invalid notificationInfo");
            return true;
        }
        return notificationInfo.isFailed();
    }

    @Override
    public void onProgress(int progress) {
        if (!(notification instanceof NotificationBase)) {
            HiAILog.e(TAG, "onProgress, error notification type");
            return;
        }
        // Checked before showProgress, so a download already marked failed shows no further
        // progress.
        if (isDownloadCanceled()) {
            HiAILog.i(TAG, "onProgress, this notification is canceled");
            return;
        }
        notification.showProgress(progress);
        NotificationInfo notificationInfo = ((NotificationBase) notification).getNotificationInfo();
        if (notificationInfo == null) {
            HiAILog.e(TAG, "onProgress, invalid notificationInfo");
            return;
        }
        // Runs after the progress is shown, so a download that reports progress again is no longer
        // marked canceled.
        if (notificationInfo.isCanceled()) {
            notificationInfo.setCanceled(false);
        }
    }

    // Forwards each download status code to the matching notification update
    @Override
    public void onStatus(int status) {
        // Only codes 2 to 5 change the notification; any other value is ignored.
        switch (status) {
            case 5:
                notification.showCanceled();
                break;
            case 4:
                notification.showInstalled();
                PluginNotificationManager.getInstance().refreshAll();
                break;
            case 3:
                notification.showFailed();
                break;
            case 2:
                notification.showWaiting();
                break;
            default:
                break;
        }
    }
}
