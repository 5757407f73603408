/*
 * Tests the download notifications by calling their show methods directly and reading back,
 * through the shadow NotificationManager, the notification last posted under an id, and then a
 * whole download through EngineClient and the local plugin cloud. create picks
 * ResourcePluginNotification for an update and DownloadPluginNotification otherwise, both with id
 * 7 and text "Voice input", so each title is that text followed by a state phrase. The last test
 * grants a download for a foreground client, waits until half the file has come, fires the
 * notification's Cancel action, and checks the download's result codes and that the plugin is not
 * installed.
 */
package com.huawei.hiai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hiai.EngineClient;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.ui.notification.DownloadNotification;
import com.huawei.hiai.ui.notification.DownloadPluginNotification;
import com.huawei.hiai.ui.notification.NotificationInfo;
import com.huawei.hiai.ui.notification.ResourcePluginNotification;
import com.huawei.hiai.ui.phone.DialogActivity;
import com.huawei.ids.core.cloud.AppStart;

import localcloud.PluginUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone download notifications: each state posts its title from the resources, and the
 * progress states carry a Cancel action that broadcasts the plugin's name.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    /**
     * Notification id used by create and by posted(); the end-to-end test reads id 65536 instead.
     */
    private static final int ID = 7;

    private final Application app = RuntimeEnvironment.getApplication();

    private DownloadNotification create(boolean update) {
        // "asr_plugin" is the name the Cancel action must carry in its plugin_name extra.
        PluginResourceInfo plugin = new PluginResourceInfo(update, 65536, "asr_plugin");
        NotificationInfo info = new NotificationInfo();
        info.setId(ID);
        info.setText("Voice input");
        return update ? new ResourcePluginNotification(plugin, info) : new DownloadPluginNotification(plugin, info);
    }

    private Notification posted() {
        return posted(ID);
    }

    private Notification posted(int id) {
        // Returns the notification last posted under the id, or null before any post; the
        // end-to-end test relies on that null while it waits.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * The action's PendingIntent is unwrapped through its shadow to the intent it will broadcast:
     * a fixed action, limited to the app's package, naming the plugin.
     */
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
        // The initial state posts no actions, so the array is null rather than empty.
        assertNull(posted().actions);

        notification.showProgress(42);
        assertEquals("Voice input: downloading", title(posted()));
        assertEquals(42, posted().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("42%", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Progress is posted as an ongoing notification, with 42 as both the bar value and the
        // "42%" text.
        assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertCancelAction(posted());

        // Paused keeps the same Cancel action as the progress state.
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

        // For an update, paused reads as waiting for download with a progress of 0, and canceled
        // later reads as download failed instead of download canceled.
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

    /**
     * A client in the foreground asks for a plugin on Wi-Fi: the user agrees to the download, its
     * notification shows the progress, and the notification's Cancel stops it.
     */
    @Test
    public void cancelOnTheProgressNotificationStopsTheDownload() throws Exception {
        // The cloud is stopped in finally so that a failed assertion does not leave it running for
        // later tests.
        PluginUpdateServer cloud = EngineClient.pluginCloud();
        try {
            EngineClient.offer(cloud, "65536", 1, "low");
            // Held downloads stop partway, so progress can be seen at 50 and cancelled before the
            // file completes.
            cloud.holdDownloads();
            // the client runs in the foreground, beside the engine
            ActivityManager activityManager = app.getSystemService(ActivityManager.class);
            // Copying the current list keeps the existing process entries while the foreground
            // client is added beside them.
            List<RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
            RunningAppProcessInfo client = new RunningAppProcessInfo();
            client.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            client.pkgList = new String[] {"com.example.app"};
            processes.add(client);
            shadowOf(activityManager).setProcesses(processes);
            // The returned list collects results as they arrive and is checked after the cancel
            // for -14.
            List<Integer> results = EngineClient.downloadInstall("65536");
            // The download first starts a tips activity; its intent is used to build the
            // DialogActivity, and the positive button agrees to the download.
            AppStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity tips = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
            PhoneDialogTest.click(PhoneDialogTest.dialog(tips, "plugin_download_tips_dialog"),
                AlertDialog.BUTTON_POSITIVE);

            // half the file has come
            AppStart.await(() -> posted(65536) != null && posted(65536).actions != null
                && posted(65536).extras.getInt(Notification.EXTRA_PROGRESS) == 50);
            // In this flow the title begins with the foreground client's package name, not the
            // "Voice input" text of the direct tests.
            assertEquals("com.example.app: downloading", title(posted(65536)));
            posted(65536).actions[0].actionIntent.send();
            // The broadcast is delivered on the main looper, so it must be idled before the
            // canceled title can be seen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.example.app: download canceled", title(posted(65536)));
            assertTrue(results.contains(-14));
            // checkPluginInstalled answers -6 for plugin 65536 version 1, since the download was
            // cancelled before anything could be installed.
            assertEquals(-6, EngineClient.pluginService().checkPluginInstalled(
                Collections.singletonList(EngineClient.request(65536, 1))));
        } finally {
            cloud.stop();
        }
    }
}
