package com.huawei.hiai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.ui.notification.CancelReceiver;
import com.huawei.hiai.ui.notification.DownloadNotification;
import com.huawei.hiai.ui.notification.DownloadPluginNotification;
import com.huawei.hiai.ui.notification.NotificationInfo;
import com.huawei.hiai.ui.notification.PluginNotificationManager;
import com.huawei.hiai.ui.notification.ResourcePluginNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone download notifications: each state posts its title from the resources, and the
 * progress states carry a Cancel action that broadcasts the plugin's name.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    private static final int ID = 7;

    private final Context app = RuntimeEnvironment.getApplication();

    private DownloadNotification create(boolean update) {
        PluginResourceInfo plugin = new PluginResourceInfo(update, 65536, "asr_plugin");
        NotificationInfo info = new NotificationInfo();
        info.setId(ID);
        info.setText("Voice input");
        return update ? new ResourcePluginNotification(plugin, info) : new DownloadPluginNotification(plugin, info);
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ID);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static void assertCancelAction(Notification notification) {
        assertEquals(1, notification.actions.length);
        assertEquals("Cancel", notification.actions[0].title.toString());
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.huawei.hiai.notification.action", cancel.getAction());
        assertEquals("com.huawei.hiai", cancel.getPackage());
        assertEquals("asr_plugin", cancel.getStringExtra("plugin_name"));
    }

    @Test
    public void newPluginDownloadGoesThroughItsStates() {
        DownloadNotification notification = create(false);

        notification.showInitial();
        assertEquals("Voice input: download failed", title(posted()));
        assertNull(posted().actions);

        notification.showProgress(42);
        assertEquals("Voice input: downloading", title(posted()));
        assertEquals(42, posted().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("42%", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertCancelAction(posted());

        notification.showPaused();
        assertEquals("Voice input: paused", title(posted()));
        assertCancelAction(posted());

        notification.showWaiting();
        assertEquals("Voice input: waiting to install", title(posted()));
        notification.showInstalled();
        assertEquals("Voice input: installed", title(posted()));
        notification.showCanceled();
        assertEquals("Voice input: download canceled", title(posted()));
    }

    @Test
    public void pluginUpdateHasItsOwnTitles() {
        DownloadNotification notification = create(true);

        notification.showPaused();
        assertEquals("Voice input: waiting for download", title(posted()));
        assertEquals(0, posted().extras.getInt(Notification.EXTRA_PROGRESS));
        assertCancelAction(posted());

        notification.showProgress(10);
        assertEquals("Voice input: updating", title(posted()));
        notification.showInstalled();
        assertEquals("Voice input: download complete", title(posted()));
        notification.showCanceled();
        assertEquals("Voice input: download failed", title(posted()));
    }

    @Test
    public void cancelFromTheProgressNotificationReachesCancelReceiver() throws Exception {
        PluginResourceInfo plugin = new PluginResourceInfo(false, 65536, "asr_plugin");
        plugin.setResourceId("asr_plugin");
        NotificationInfo info = new NotificationInfo();
        info.setId(ID);
        info.setText("Voice input");
        DownloadNotification notification = new DownloadPluginNotification(plugin, info);
        PluginNotificationManager.getInstance().register("asr_plugin", notification);
        notification.showProgress(42);
        // registered as PluginDownloadDispatcher.registerCancelReceiver does while a download runs
        app.registerReceiver(new CancelReceiver(), new IntentFilter("com.huawei.hiai.notification.action"),
                "com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT", null);

        posted().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        PluginNotificationManager.getInstance().unregisterAll();
        assertTrue(info.isFailed());
    }
}
