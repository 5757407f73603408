/*
 * Tests beta log sharing and two activities under Robolectric. The first test writes a log under
 * files/Log, has CallerSignatureUtil put content URIs for it into an intent, and then queries
 * those URIs through the ContentResolver for name and size. The second installs a caller signed
 * with three made-up bytes and checks that ListFileActionActivity finishes cancelled with no
 * result data; the third checks that PermissionActivity finishes as soon as it is set up.
 */
package com.huawei.hiai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.huawei.hiai.asr.ui.PermissionActivity;
import com.huawei.hiai.beta.activity.ListFileActionActivity;
import com.huawei.hiai.feedback.log.CallerSignatureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Beta log sharing (ListFileActionActivity, BetaFileProvider) and the ASR permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BetaLogShareTest {
    @Test
    public void logFilesAreSharedAsContentUrisOfTheBetaProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "Log/hiai.log");
        // The Log directory does not exist in a new files directory, so it is created before the
        // write.
        log.getParentFile().mkdirs();
        // 8 bytes in UTF-8, which is the SIZE the provider must report below.
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));

        Intent result = new Intent();
        CallerSignatureUtil.grantLogFileUris(app, result);

        // The URIs come back as an ArrayList of Uri under the extra name zipLogFileName.
        ArrayList<Uri> uris = result.getParcelableArrayListExtra("zipLogFileName");
        assertEquals(1, uris.size());
        // The file under files/Log appears under the path segment "log" of the provider's
        // authority, with its file name kept.
        assertEquals("content://com.huawei.hiai.betaFileProvider/log/hiai.log", uris.get(0).toString());
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(uris.get(0), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("hiai.log", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(8L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aCallerWithoutTheTrustedSignatureGetsNoLogs() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.huawei.mycenter";
        caller.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);

        ActivityController<ListFileActionActivity> controller = Robolectric.buildActivity(ListFileActionActivity.class);
        // The calling package must be set before setup, since setup runs the lifecycle in which
        // the activity checks its caller.
        shadowOf(controller.get()).setCallingPackage("com.huawei.mycenter");
        Activity activity = controller.setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled result with no intent means no log URIs leave the activity.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void asrPermissionScreenClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).setup().get().isFinishing());
    }
}
