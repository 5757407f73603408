/*
 * Drives the phone dialog screen under Robolectric. Each test builds an intent that nests a dialog
 * type and a parcelable request in a "dialog_data" bundle, starts the activity and idles the main
 * looper. It then finds the DialogFragment by tag and reads its AlertDialog's words and buttons.
 * click idles the looper fully, while clickOnly runs just the first posted task, so a download it
 * starts is still running when checked. holdWorkThread parks the shared download work thread
 * behind a latch, and waitFor polls until background results arrive; these static helpers are
 * reused by the watch tests.
 */
package com.huawei.hiai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.download.ModelDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.watch.WatchPluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import com.huawei.hiai.ui.phone.DialogActivity;
import com.huawei.hiai.ui.phone.ResPackageDownloadDialogFragment;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Phone dialogs: DialogActivity started with the extras DownloadStrategy.showDialog sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDialogTest {
    /**
     * Robolectric's application for this test; the preference and Settings.Global reads and writes
     * below go through it and its content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Type and request go inside one Bundle under "dialog_data", not as top-level extras; a null
     * request is stored as-is, which the app-update and empty-type cases use.
     */
    static Intent dialogIntent(Class<?> host, String type, Parcelable request) {
        Bundle data = new Bundle();
        data.putString("dialog_type", type);
        data.putParcelable("resource_download_information", request);
        return new Intent(RuntimeEnvironment.getApplication(), host).putExtra("dialog_data", data);
    }

    /**
     * A download that a test started reports back on the main looper; let it land while this test's
     * screen is still up, not in the next test's.
     */
    @After
    public void drainDownloads() throws InterruptedException {
        drain();
    }

    /**
     * Polls at most 30 times, 100 ms apart (about 3 s), while either singleton dispatcher still
     * reports a download, idling the main looper each round so posted results are delivered;
     * unlike waitFor it asserts nothing, so a download still running after that is left as it is.
     */
    static void drain() throws InterruptedException {
        for (int i = 0; i < 30 && (ModelDownloadDispatcher.getInstance().isDownloadingState()
                || WatchPluginDownloadDispatcher.getInstance().isDownloadingState()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup() runs create, start and resume, and the extra idle runs what they posted, such as the
     * fragment transaction that shows the dialog, so the returned activity already holds its
     * dialog fragment.
     */
    static <A extends Activity> A start(Class<A> host, String type, Parcelable request) {
        A activity = Robolectric.buildActivity(host, dialogIntent(host, type, request)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails with the tag as message when no fragment has that tag; the cast assumes phone dialogs
     * are AlertDialogs, which is why the watch test keeps its own version returning a plain
     * Dialog.
     */
    static AlertDialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** The texts on the screen, in view order (the screenshot's words). */
    static List<String> texts(View view) {
        // Depth-first walk in which a view's own text comes before its children's; only visible,
        // non-empty TextViews count, and since buttons are TextViews their labels appear in the
        // list too.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static void click(AlertDialog dialog, int which) {
        // which is an AlertDialog button constant such as BUTTON_POSITIVE; the idle afterwards
        // runs everything the click posted, so any result already queued on the main looper is
        // delivered too.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs only the click and what it posts first, so a download it starts can't end before the check. */
    static void clickOnly(Activity activity, View button) {
        // runOneTask runs only the head of the main-looper queue, and executePendingTransactions
        // then commits the fragment changes synchronously, so findFragmentByTag sees a newly shown
        // progress dialog before the download can finish and remove it.
        button.performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.getFragmentManager().executePendingTransactions();
    }

    static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks a connected network of the given type as active, e.g. TYPE_MOBILE makes the
        // screens take their mobile-data reminder paths and TYPE_WIFI skips them.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static PluginResourceRequest pluginRequest(boolean update) {
        // One 2048-byte plugin for caller "Notes"; its size appears in the tips text as "2.05 kB"
        // (2048 / 1000 rounded to two places), and 65536 is the same number the watch test
        // registers its plugin callback under.
        PluginResourceInfo plugin = new PluginResourceInfo(update, 65536, "asr_plugin");
        plugin.setResourceId("asr_plugin");
        plugin.setResourceSize(2048);
        PluginResourceRequest request = new PluginResourceRequest();
        // Wrapping singletonList in an ArrayList gives the request a mutable list instead of the
        // fixed-size one.
        request.setPluginResourceInfoList(new ArrayList<>(Collections.singletonList(plugin)));
        request.setCallerInfo(new CallerInfo("com.example.notes", "Notes"));
        return request;
    }

    /** The caller's end of a resource package request, registered as ResPackageDownloadStrategyImpl does. */
    static final class Caller extends ILoadResPackageCallback.Stub {
        /**
         * Both fields are volatile because onResult can arrive off the test thread while waitFor
         * polls them; details stays null until onResult has run, which the tests use as the sign
         * that the caller has been answered.
         */
        volatile int result;
        volatile List<ResPackageLoadResult> details;

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onResult(int resultCode, List<ResPackageLoadResult> results) {
            result = resultCode;
            details = results;
        }
    }

    /**
     * Registering the request with the callback manager before it is sent is what lets the screen
     * find this caller when it answers; the single 2048-byte ResDetail shows as 2.05 kB and has no
     * digest set, which the tests rely on to make its download fail.
     */
    static ResPackageRequest resPackageRequest(Caller caller) {
        ResDetail detail = new ResDetail();
        detail.setResId("res_a");
        detail.setResSize(2048);
        detail.setResUrl("https://localhost/res_a.zip");
        ResPackageRequest request = new ResPackageRequest();
        request.setResDetails(new ArrayList<>(Collections.singletonList(detail)));
        ResPackageRequestCallbackManager.getInstance().register(request,
                new CallerInfo("com.example.notes", "Notes"), caller);
        return request;
    }

    /** Holds the download work thread until the latch is counted down, so a download can't end early. */
    static CountDownLatch holdWorkThread() {
        // Call it before the action that posts a download: only tasks queued behind this one wait.
        // The 5 s bound on await keeps a test that never counts down from blocking the shared
        // thread for good, and the interrupt flag is restored if the wait is interrupted.
        CountDownLatch hold = new CountDownLatch(1);
        HandlerThreadUtil.getInstance().post(() -> {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Lets background work and the main looper run until the condition holds (at most 3 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same 30 × 100 ms loop as drain, but the final assertion fails the test if the condition
        // is still false after about 3 s.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * One 4096-byte model "model_1" for caller "Notes", the id the watch test registers its model
     * callback under.
     */
    static ModelResourceRequest modelRequest() {
        ModelResourceInfo model = new ModelResourceInfo();
        model.setResourceId("model_1");
        model.setResourceSize(4096);
        ModelResourceRequest request = new ModelResourceRequest();
        request.setModelResourceInfoList(new ArrayList<>(Collections.singletonList(model)));
        request.setCallerInfo(new CallerInfo("com.example.notes", "Notes"));
        return request;
    }

    @Test
    public void pluginTipsOnMobileDataAskForDataFlowThenDownload() throws InterruptedException {
        // On mobile data the tips' Agree leads to a data-flow reminder rather than straight to the
        // download.
        network(ConnectivityManager.TYPE_MOBILE);
        DialogActivity activity = start(DialogActivity.class, "plugin_download_tips_dialog", pluginRequest(false));

        AlertDialog tips = dialog(activity, "plugin_download_tips_dialog");
        List<String> words = texts(tips.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Tips"));
        assertTrue(words.toString(), words.stream().anyMatch(t -> t.startsWith("Download the resource (")));
        assertEquals("Agree", tips.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", tips.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // After Agree the screen stays open and shows the reminder under its own tag instead of
        // finishing.
        click(tips, AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        AlertDialog dataFlow = dialog(activity, "plugin_mobile_data_remind_dialog");
        assertTrue(texts(dataFlow.getWindow().getDecorView())
                .contains("You are on mobile data. The download uses data. Continue?"));

        // Held before the click so the download session can't end and clear the flag before it is
        // read.
        CountDownLatch hold = holdWorkThread();
        click(dataFlow, AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferencesUtil.getPrefBoolean(app, "isMobileDataNetwork", false));
        assertTrue(activity.isFinishing());
        // the download session's end clears the flag again
        hold.countDown();
        // The default of true means a missing key doesn't count as cleared; only a stored false
        // ends the wait.
        waitFor(() -> !PreferencesUtil.getPrefBoolean(app, "isMobileDataNetwork", true));
    }

    @Test
    public void cancellingPluginTipsClosesTheScreen() {
        DialogActivity activity = start(DialogActivity.class, "plugin_download_tips_dialog", pluginRequest(false));
        // Cancel finishes the activity without opening any further dialog.
        click(dialog(activity, "plugin_download_tips_dialog"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modelMobileDataReminderTurnsOnAutoUpdateAndShowsTheProgress() throws Exception {
        // Starts with auto-update off, so the checked box and the 1 written later both come from
        // the reminder itself.
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 0);
        DialogActivity activity = start(DialogActivity.class, "model_download_tips_dialog", modelRequest());

        AlertDialog remind = dialog(activity, "model_download_tips_dialog");
        List<String> words = texts(remind.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Notes"));
        assertTrue(words.toString(), words.stream().anyMatch(t -> t.startsWith("The AI model download uses")));
        CheckBox autoUpdate = remind.findViewById(R.id.set_presenter_cb);
        assertTrue(autoUpdate.isChecked());

        // clickOnly keeps the progress dialog up long enough to check it; the setting is already
        // written when the click returns.
        clickOnly(activity, remind.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "ai_engine_auto_update_model"));
        AlertDialog progress = dialog(activity, "model_download_dialog");
        assertTrue(texts(progress.getWindow().getDecorView()).contains("Downloading…"));
    }

    @Test
    public void resPackageDataReminderCancelAnswersTheCaller() {
        Caller caller = new Caller();
        DialogActivity activity = start(DialogActivity.class, "resPackage_mobile_data_remind_dialog",
                resPackageRequest(caller));

        // Started as "resPackage_mobile_data_remind_dialog", the phone screen shows the reminder
        // under the tag "resPackage_download_dialog".
        AlertDialog remind = dialog(activity, "resPackage_download_dialog");
        List<String> words = texts(remind.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Notes"));
        assertTrue(words.toString(),
                words.contains("The resource package download uses 2.05 kB of mobile data. Continue?"));
        assertEquals("OK", remind.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", remind.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        click(remind, AlertDialog.BUTTON_NEGATIVE);
        // Cancel answers the registered caller on the main looper: overall code -2, and -6 for the
        // one resource.
        assertEquals(-2, caller.result);
        assertEquals(-6, caller.details.get(0).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resPackageDataReminderConfirmDownloadsAndClosesWithTheResult() throws InterruptedException {
        Caller caller = new Caller();
        DialogActivity activity = start(DialogActivity.class, "resPackage_mobile_data_remind_dialog",
                resPackageRequest(caller));
        clickOnly(activity, dialog(activity, "resPackage_download_dialog").getButton(AlertDialog.BUTTON_POSITIVE));

        // The progress fragment is found by class rather than by tag, since the reminder's tag was
        // already in use.
        DialogFragment progress = (DialogFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ResPackageDownloadDialogFragment).findFirst().get();
        assertTrue(texts(progress.getDialog().getWindow().getDecorView()).contains("Downloading…"));
        // the package has no digest, so its download fails and the caller hears so
        waitFor(() -> activity.isFinishing() && caller.details != null);
        assertEquals(-2, caller.result);
        // Only checks that the resource did not report 1; the exact failure code isn't pinned.
        assertNotEquals(1, caller.details.get(0).getResultCode());
    }

    @Test
    public void appUpdateConfirmIsABareDialogThatBackCloses() {
        // A null request is accepted for this type, and the dialog shows no visible text at all.
        DialogActivity activity = start(DialogActivity.class, "app_update_confirm_dialog", null);
        AlertDialog confirm = dialog(activity, "app_update_confirm_dialog");
        assertTrue(confirm.isShowing());
        assertEquals(Collections.emptyList(), texts(confirm.getWindow().getDecorView()));

        // A back key-up sent to the dialog, then an idle so the dismissal it posts can finish the
        // activity.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownOrMissingDialogTypes() {
        // An unknown type adds no fragment yet leaves the screen open, while an empty type with no
        // request finishes it at once.
        DialogActivity unknown = start(DialogActivity.class, "no_such_dialog", pluginRequest(false));
        assertEquals(0, unknown.getFragmentManager().getFragments().size());
        assertFalse(unknown.isFinishing());

        assertTrue(start(DialogActivity.class, "", null).isFinishing());
    }
}
