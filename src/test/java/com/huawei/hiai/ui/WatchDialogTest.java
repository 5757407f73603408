/*
 * Runs the watch dialog screen with PhoneDialogTest's helpers, from tips through the mobile-data
 * reminder to the progress dialog. Tips and progress dialogs are found as plain Dialogs and
 * clicked by view id; only the reminder is an AlertDialog with standard buttons. A download's
 * outcome is read from the notifications it posts, fetched from the shadow NotificationManager by
 * tag and id. Some tests hold the work thread, run a local plugin cloud, or register model and
 * plugin callbacks to hear what a cancel answers, and drain runs after each test.
 */
package com.huawei.hiai.ui;

import static com.huawei.hiai.ui.PhoneDialogTest.clickOnly;
import static com.huawei.hiai.ui.PhoneDialogTest.dialogIntent;
import static com.huawei.hiai.ui.PhoneDialogTest.holdWorkThread;
import static com.huawei.hiai.ui.PhoneDialogTest.modelRequest;
import static com.huawei.hiai.ui.PhoneDialogTest.network;
import static com.huawei.hiai.ui.PhoneDialogTest.pluginRequest;
import static com.huawei.hiai.ui.PhoneDialogTest.resPackageRequest;
import static com.huawei.hiai.ui.PhoneDialogTest.start;
import static com.huawei.hiai.ui.PhoneDialogTest.texts;
import static com.huawei.hiai.ui.PhoneDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;
import android.view.View;

import com.huawei.hiai.EngineClient;
import com.huawei.hiai.core.aimodel.download.watch.WatchPluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelLoadResult;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.plugin.PluginInstallManager;
import com.huawei.hiai.ui.watch.WatchDialogActivity;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.pluginmanager.PluginUpdateManager;

import localcloud.PluginUpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Watch dialogs: WatchDialogActivity started with the extras DownloadStrategy.showDialog sends on a
 * watch, or from its ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDialogTest {
    @After
    public void drainDownloads() throws InterruptedException {
        PhoneDialogTest.drain();
    }

    /**
     * Returns a plain Dialog because the watch tips and progress screens aren't treated as
     * AlertDialogs; only reminder casts.
     */
    private static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    private static void click(Dialog dialog, int id) {
        // id must be in the dialog's layout: findViewById returns null otherwise and performClick
        // throws.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The mobile-data reminder, its two buttons shown with their words. */
    private static AlertDialog reminder(Activity activity, String tag) {
        // Shared checks that the reminder shows its text and both buttons labelled "Download" and
        // "Cancel" before a test clicks one.
        AlertDialog remind = (AlertDialog) dialog(activity, tag);
        assertTrue(texts(remind.getWindow().getDecorView()).contains("The download uses mobile data. Continue?"));
        assertTrue(remind.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertTrue(remind.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertEquals("Download", remind.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", remind.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return remind;
    }

    @Test
    public void modelTipsOnWifiGoStraightToTheProgress() {
        // On Wi-Fi the forward button goes straight to the progress dialog with no reminder in
        // between.
        network(ConnectivityManager.TYPE_WIFI);
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());

        Dialog tips = dialog(activity, "model_download_tips_dialog");
        List<String> words = texts(tips.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Notes"));
        assertTrue(words.toString(), words.stream().anyMatch(t -> t.startsWith("Download the resources (")));
        assertTrue(words.toString(), words.contains("Update"));
        assertTrue(words.toString(), words.contains("Cancel"));

        // 2131361937 is the view every test clicks to move on from the tips, and 2131361925 the
        // one the cancelling test clicks; clickOnly leaves the progress at "0%".
        clickOnly(activity, tips.findViewById(2131361937));
        Dialog progress = dialog(activity, "model_download_dialog");
        assertTrue(progress.isShowing());
        assertEquals("0%", ((TextView) progress.findViewById(2131361935)).getText().toString());
    }

    @Test
    public void modelTipsOnMobileDataAskFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());
        // The same forward click on mobile data opens the reminder instead of the progress.
        click(dialog(activity, "model_download_tips_dialog"), 2131361937);

        AlertDialog remind = reminder(activity, "model_mobile_data_remind_dialog");
        clickOnly(activity, remind.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog(activity, "model_download_dialog").isShowing());
    }

    @Test
    public void cancellingTheTipsClosesTheScreen() {
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());
        click(dialog(activity, "model_download_tips_dialog"), 2131361925);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opened from its ongoing notification, the screen follows the running download to its end;
     * the work thread is held so the download can't end before the screen attaches.
     */
    @Test
    public void pluginTipsStartTheDownloadWhoseNotificationReopensTheProgress() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Held before setup, so the download the tips start stays queued until the notification
        // screen is attached.
        CountDownLatch hold = holdWorkThread();
        ActivityController<WatchDialogActivity> screen = Robolectric.buildActivity(WatchDialogActivity.class,
                dialogIntent(WatchDialogActivity.class, "plugin_download_tips_dialog", pluginRequest(false))).setup();
        WatchDialogActivity activity = screen.get();
        Dialog tips = dialog(activity, "plugin_download_tips_dialog");
        List<String> words = texts(tips.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Tips"));
        assertTrue(words.toString(), words.contains("Download the plugin (2.05 kB)?"));
        assertTrue(words.toString(), words.contains("Download"));

        clickOnly(activity, tips.findViewById(2131361937));
        assertTrue(texts(dialog(activity, "plugin_download_dialog").getWindow().getDecorView())
                .contains("Download plugin"));
        // The status notification is posted with no tag under 11114, the ongoing one under tag
        // "Ongoing_Overview" and id 111111.
        assertEquals("Notes: installing the plugin", text(posted(null, 11114)));
        // The shadow PendingIntent's saved intent is the one tapping the notification would start.
        Intent reopen = shadowOf(posted("Ongoing_Overview", 111111).contentIntent).getSavedIntent();
        // the screen is single-task: while it is up, the notification's intent shows nothing new
        screen.newIntent(reopen);
        assertNull(activity.getFragmentManager().findFragmentByTag("downloadProgressFragment"));

        // A second activity built from that intent attaches to the running download under
        // "downloadProgressFragment" and, with the thread held, shows "0%".
        WatchDialogActivity fromNotification = Robolectric.buildActivity(WatchDialogActivity.class, reopen)
                .setup().get();
        Dialog progress = dialog(fromNotification, "downloadProgressFragment");
        assertEquals("0%", ((TextView) progress.findViewById(2131361935)).getText().toString());
        hold.countDown();
        // No cloud offers the plugin here, so the download fails: both screens finish, the ongoing
        // notification goes and the status says failed.
        waitFor(() -> fromNotification.isFinishing() && activity.isFinishing());
        assertNull(posted("Ongoing_Overview", 111111));
        assertEquals("Notes: plugin download failed", text(posted(null, 11114)));
    }

    /**
     * The reminder's Download starts the download of the plugin the cloud offers: its progress shows, and
     * the screen closes when the engine reports the plugin installed.
     */
    @Test
    public void pluginTipsOnMobileDataRemindThenShowTheDownloadToItsEnd() throws Exception {
        PluginUpdateServer cloud = EngineClient.pluginCloud();
        // The finally stops the cloud and resets the dispatcher even when an assertion fails, so
        // later tests start clean.
        try {
            // the plugin cloud offers the resource the request names
            PluginUpdateManager.publish(cloud.offer("asr_plugin", 1, new byte[64 * 1024]));
            network(ConnectivityManager.TYPE_MOBILE);
            WatchDialogActivity activity = start(WatchDialogActivity.class, "plugin_download_tips_dialog",
                    pluginRequest(false));
            click(dialog(activity, "plugin_download_tips_dialog"), 2131361937);
            AlertDialog remind = reminder(activity, "plugin_mobile_data_remind_dialog");

            // Held so the progress can be read at "0%" before the download moves on.
            CountDownLatch hold = holdWorkThread();
            clickOnly(activity, remind.getButton(AlertDialog.BUTTON_POSITIVE));
            // The flag is already stored when the reminder's click returns, before any download
            // work runs.
            assertTrue(PreferencesUtil.getPrefBoolean(activity, "isMobileDataNetwork", false));
            Dialog progress = dialog(activity, "plugin_download_dialog");
            assertTrue(texts(progress.getWindow().getDecorView()).contains("Download plugin"));
            assertEquals("0%", ((TextView) progress.findViewById(2131361935)).getText().toString());
            hold.countDown();
            waitFor(activity::isFinishing);
            assertNull(posted("Ongoing_Overview", 111111));
            assertEquals("Notes: plugin installed", text(posted(null, 11114)));
        } finally {
            cloud.stop();
            // A device's main thread takes the download's last progress (100%, installing) before the
            // batch ends; here it comes after the end and would leave the dispatcher marked installing.
            ReflectionHelpers.setField(WatchPluginDownloadDispatcher.getInstance(), "isUnzipOrInstalling", false);
        }
    }

    /** Each reminder's Cancel answers the waiting caller as its presenter says, and the screen closes. */
    @Test
    public void remindersCancelAnswerTheCallerAndClose() throws Exception {
        // Both callbacks use the same package as the requests' caller, for "model_1" and plugin
        // 65536, so the cancels answer them.
        network(ConnectivityManager.TYPE_MOBILE);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        ModelRequestCallbackManager.getInstance().register(List.of("model_1"), "com.example.notes",
                new ILoadModelCallback.Stub() {
                    @Override
                    public void onResult(int resultCode, List<ModelLoadResult> results) {
                        heard.add(results.get(0).getResultCode());
                    }
                });
        PluginInstallManager.getInstance().registerPluginCallback(List.of(65536), new ILoadPluginCallback.Stub() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int resultCode) {
                heard.add(resultCode);
            }
        }, "com.example.notes");
        PhoneDialogTest.Caller caller = new PhoneDialogTest.Caller();
        // Parallel arrays: kinds[i] names both the tips and reminder tags for requests[i].
        Parcelable[] requests = {modelRequest(), pluginRequest(false), resPackageRequest(caller)};
        String[] kinds = {"model", "plugin", "resPackage"};
        for (int i = 0; i < kinds.length; i++) {
            WatchDialogActivity activity = start(WatchDialogActivity.class, kinds[i] + "_download_tips_dialog",
                    requests[i]);
            click(dialog(activity, kinds[i] + "_download_tips_dialog"), 2131361937);
            // Same as click, but on the AlertDialog's own button.
            reminder(activity, kinds[i] + "_mobile_data_remind_dialog").getButton(AlertDialog.BUTTON_NEGATIVE)
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(kinds[i], activity.isFinishing());
        }
        // Cancels run in loop order, so the model's per-result -6 comes first and the plugin's
        // 3000 second; the resource package answers through caller instead.
        assertEquals(List.of(-6, 3000), heard);
        assertEquals(-6, caller.details.get(0).getResultCode());
    }

    @Test
    public void resPackageTipsOnMobileDataRemindThenDownload() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        PhoneDialogTest.Caller caller = new PhoneDialogTest.Caller();
        WatchDialogActivity activity = start(WatchDialogActivity.class, "resPackage_download_tips_dialog",
                resPackageRequest(caller));
        Dialog tips = dialog(activity, "resPackage_download_tips_dialog");
        List<String> words = texts(tips.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Notes"));
        assertTrue(words.toString(), words.contains("Download the resources (2.05 kB)?"));
        assertTrue(words.toString(), words.contains("Update"));

        click(tips, 2131361937);
        AlertDialog remind = reminder(activity, "resPackage_mobile_data_remind_dialog");
        clickOnly(activity, remind.getButton(AlertDialog.BUTTON_POSITIVE));
        // clickOnly keeps the progress dialog up long enough to see it showing.
        assertTrue(dialog(activity, "resPackage_download_dialog").isShowing());
        // the package has no digest: its download fails, the caller hears so, the watch says so and
        // the screen closes
        waitFor(() -> caller.details != null && activity.isFinishing());
        assertEquals(-2, caller.result);
        // The resource package's failure is posted without a tag under 11115, not the plugin's
        // 11114.
        assertEquals("Notes: download failed", text(posted(null, 11115)));
    }

    @Test
    public void fromNotificationWithNoDownloadRunningCloses() {
        // from_notification with no download running adds the progress fragment and finishes at
        // once; the model_download_dialog type shows nothing.
        Bundle data = new Bundle();
        data.putBoolean("from_notification", true);
        data.putString("dialog_type", "model_download_dialog");
        WatchDialogActivity activity = Robolectric.buildActivity(WatchDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WatchDialogActivity.class)
                        .putExtra("dialog_data", data)).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("downloadProgressFragment"));
        assertNull(activity.getFragmentManager().findFragmentByTag("model_download_dialog"));
        assertTrue(activity.isFinishing());
    }

    private static Notification posted(String tag, int id) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A null tag finds an untagged notification; null comes back when nothing is posted under
        // that pair, which the assertNull checks use.
        return shadowOf(manager).getNotification(tag, id);
    }

    private static String text(Notification notification) {
        // Throws if the notification is missing or carries no EXTRA_TEXT.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void unknownTypeShowsNothing() {
        // Same as on the phone: an unknown type adds no fragment and the screen stays open.
        WatchDialogActivity activity = start(WatchDialogActivity.class, "no_such_dialog", modelRequest());
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        assertFalse(activity.isFinishing());
    }
}
