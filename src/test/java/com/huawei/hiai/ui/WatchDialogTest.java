package com.huawei.hiai.ui;

import static com.huawei.hiai.ui.PhoneDialogTest.clickOnly;
import static com.huawei.hiai.ui.PhoneDialogTest.modelRequest;
import static com.huawei.hiai.ui.PhoneDialogTest.network;
import static com.huawei.hiai.ui.PhoneDialogTest.start;
import static com.huawei.hiai.ui.PhoneDialogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.huawei.hiai.ui.watch.WatchDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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

    private static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modelTipsOnWifiGoStraightToTheProgress() {
        network(ConnectivityManager.TYPE_WIFI);
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());

        Dialog tips = dialog(activity, "model_download_tips_dialog");
        List<String> words = texts(tips.getWindow().getDecorView());
        assertTrue(words.toString(), words.contains("Notes"));
        assertTrue(words.toString(), words.stream().anyMatch(t -> t.startsWith("Download the resources (")));
        assertTrue(words.toString(), words.contains("Update"));
        assertTrue(words.toString(), words.contains("Cancel"));

        clickOnly(activity, tips.findViewById(2131361937));
        Dialog progress = dialog(activity, "model_download_dialog");
        assertTrue(progress.isShowing());
        assertEquals("0%", ((android.widget.TextView) progress.findViewById(2131361935)).getText().toString());
    }

    @Test
    public void modelTipsOnMobileDataAskFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());
        click(dialog(activity, "model_download_tips_dialog"), 2131361937);

        AlertDialog remind = (AlertDialog) dialog(activity, "model_mobile_data_remind_dialog");
        assertTrue(texts(remind.getWindow().getDecorView()).contains("The download uses mobile data. Continue?"));
        clickOnly(activity, remind.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog(activity, "model_download_dialog").isShowing());
    }

    @Test
    public void cancellingTheTipsClosesTheScreen() {
        WatchDialogActivity activity = start(WatchDialogActivity.class, "model_download_tips_dialog", modelRequest());
        click(dialog(activity, "model_download_tips_dialog"), 2131361925);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTypeShowsNothing() {
        WatchDialogActivity activity = start(WatchDialogActivity.class, "no_such_dialog", modelRequest());
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        assertFalse(activity.isFinishing());
    }
}
