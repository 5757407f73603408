/*
 * Tests the resource-package jobs that the app registers on start, running them against a local
 * cloud server. The first test reads the registered job infos. The second registers three packages
 * and publishes them on the server, runs query job 3 to fill the dispatcher's priority lists, then
 * runs download job 10, which resumes a half-written file and installs only what verifies. Push
 * messages sent through the provider install newer packages at once, and job 4 retries a push
 * whose package failed its digest check. pack() and params() are public because the KV sync test
 * reuses params().
 */
package com.huawei.ids.core.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.huawei.ids.core.cloud.AppStart;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobService;
import com.huawei.ids.core.resource.dispatch.ResDispatcher;
import com.huawei.ids.core.resource.download.ResDownloadJobService;
import com.huawei.ids.core.resource.push.ResPackagePushUpdateJobService;
import com.huawei.ids.core.resource.push.data.PushMessageSave;
import com.huawei.ids.sdk.kv.bean.ResMetaDataValues;
import com.huawei.ids.sdk.kv.builder.EntitiesResMetaDataBuilder;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;

import localcloud.IdsCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The resource jobs from the app's start: the registered jobs, the query job (3) against the cloud server
 * and the high-priority download job (10), resuming a partial file, with one package whose digest does not match.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's scheduler, from which the tests read pending jobs by id.
     */
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    @Test
    public void startRegistersTheCyclicAndPushJobsFromThePresetConfig() {
        AppStart.withLocalCloud();
        // The jobs are registered asynchronously after start, so the test waits for jobs 4 and 7
        // before reading any of them.
        AppStart.await(() -> scheduler.getPendingJob(4) != null && scheduler.getPendingJob(7) != null);
        // Interval in minutes times 60000 ms: 1440 minutes (one day) for job 3 and 720 minutes (12
        // hours) for job 6.
        assertEquals(1440L * 60000L, pending(3, CyclicJobService.class).getIntervalMillis());
        assertEquals(720L * 60000L, pending(6, CyclicJobService.class).getIntervalMillis());
        // Job 7 is checked for a 60-minute maximum execution delay instead of an interval.
        assertEquals(60L * 60000L, pending(7, CyclicJobService.class).getMaxExecutionDelayMillis());
        assertNotNull(pending(4, ResPackagePushUpdateJobService.class));
        // The high-priority job period of 60 comes from the preset config.
        assertEquals(60, ConfigManager.getInstance().getCurrentConfig().getSilentUpdateConfig()
            .getHighPriorityJob().getPeriod());
    }

    @Test
    public void queryThenDownloadInstallsGoodPackagesAndKeepsTheBadOne() throws IOException {
        IdsCloudServer server = AppStart.withLocalCloud();
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // Registers the three resource ids that the cloud publishes below, each under its own
        // domain.
        register("maps_offline", "maps");
        register("voice_wakeup", "voice");
        register("font_pack", "ui");
        byte[] maps = pack("maps_offline", "maps", 2, "city.dat", "Paris tiles");
        server.addPackage("maps_offline", "maps", 2, maps, "high", null);
        // The digest supplied here is of other bytes, so font_pack fails verification after it is
        // downloaded.
        server.addPackage("font_pack", "ui", 3, pack("font_pack", "ui", 3, "font.ttf", "glyphs"), "high",
            IdsCloudServer.sha256("something else".getBytes(StandardCharsets.UTF_8)));
        // voice_wakeup is the only package published with medium priority.
        server.addPackage("voice_wakeup", "voice", 5, pack("voice_wakeup", "voice", 5, "model.bin", "weights"),
            "medium", null);

        CyclicJobService query = Robolectric.buildService(CyclicJobService.class).create().get();
        assertTrue(query.onStartJob(params(3)));
        AppStart.await(() -> Shadows.shadowOf(query).getIsJobFinished());
        // After the query job, the two high-priority packages and the one medium-priority package
        // wait in the dispatcher.
        assertEquals(2, ResDispatcher.getInstance().queryResDataByPriority("high").size());
        assertEquals(1, ResDispatcher.getInstance().queryResDataByPriority("medium").size());
        // The query job leaves both download jobs, 10 and 11, registered.
        assertNotNull(pending(10, ResDownloadJobService.class));
        assertNotNull(pending(11, ResDownloadJobService.class));

        // an earlier run got half of the maps package: this one asks for the rest
        File partial = new File(app.getFilesDir(), "respackage/path1/maps_offline_2.zip");
        // The partial file sits under path1 in the app's files dir and is named resId_version.zip.
        assertTrue(partial.getParentFile().mkdirs());
        // Writes the first half of the package bytes, so a resumed download has to start at offset
        // maps.length / 2.
        Files.write(partial.toPath(), Arrays.copyOf(maps, maps.length / 2));
        ResDownloadJobService download = Robolectric.buildService(ResDownloadJobService.class).create().get();
        assertTrue(download.onStartJob(params(10)));
        AppStart.await(() -> Shadows.shadowOf(download).getIsJobFinished());
        // The server records each request as name@offset, so this passes only if the download
        // asked for the rest starting at the half.
        assertTrue(server.fileRequests.toString(),
            server.fileRequests.contains("maps_offline_2.zip@" + maps.length / 2));
        // maps_offline has left the high-priority list, but font_pack stays because its digest
        // failed.
        List<Map<String, Object>> left = ResDispatcher.getInstance().queryResDataByPriority("high");
        assertEquals(1, left.size());
        assertEquals("font_pack", left.get(0).get("res_id"));
        assertNotNull("the job stays for the package still to get", scheduler.getPendingJob(10));

        List<ResMetaDataValues> meta = new EntitiesResMetaDataBuilder.LocalQueryBuilder().setCallingUid("com.example")
            .setResId("maps_offline").build().execute(app);
        assertEquals(1, meta.size());
        // Installed files are reached through a content uri under path2, apart from path1 where
        // downloads are written.
        String uri = meta.get(0).getResMetaQueryValue().getResPath();
        assertTrue(uri, uri.startsWith("content://com.huawei.hiai.idsFileprovider/respackage/path2/"));
        // The provider's cursor reports the unpacked file's name and size; "Paris tiles" is 11
        // bytes.
        try (Cursor file = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("city.dat", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals("Paris tiles".length(), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // font_pack was never installed, so it has no metadata.
        assertTrue(new EntitiesResMetaDataBuilder.LocalQueryBuilder().setCallingUid("com.example")
            .setResId("font_pack").build().execute(app).isEmpty());

        // pushes: a newer maps package is installed at once; a later one with a wrong digest is kept for job 4
        server.addPackage("maps_offline", "maps", 3, pack("maps_offline", "maps", 3, "city.dat", "Paris and Lyon"),
            "high", null);
        push(server.pushMessage("maps_offline"));
        // The push is handled asynchronously, so the test waits until the installed file holds the
        // version 3 content of 14 bytes.
        AppStart.await(() -> fileSize("maps_offline") == "Paris and Lyon".length());
        // The digest of a single zero byte does not match this package, so version 4 fails
        // verification.
        server.addPackage("maps_offline", "maps", 4, pack("maps_offline", "maps", 4, "city.dat", "broken"), "high",
            IdsCloudServer.sha256(new byte[1]));
        push(server.pushMessage("maps_offline"));
        // The failed push package goes back into the high-priority list beside font_pack.
        AppStart.await(() -> ResDispatcher.getInstance().queryResDataByPriority("high").size() == 2);
        ResPackagePushUpdateJobService retry = Robolectric.buildService(ResPackagePushUpdateJobService.class)
            .create().get();
        // Job 4 retries the saved push. Its return value is not asserted, only that the job
        // finishes.
        retry.onStartJob(params(4));
        AppStart.await(() -> Shadows.shadowOf(retry).getIsJobFinished());
        // The file still holds the version 3 content, because the broken version 4 was not
        // installed.
        assertEquals("Paris and Lyon".length(), fileSize("maps_offline"));
        // The saved push message keeps version 4, written as an eight-digit hex string.
        assertEquals("0x00000004", PushMessageSave.getInstance().getMessageFromPreferencesByResId("maps_offline")
            .get().getResVersion());
    }

    /** As the push side (IdsEngineInteraction) hands an IDS push to the engine. */
    private void push(String message) {
        // The message is passed as the call argument, with no extras.
        app.getContentResolver().call(Uri.parse("content://com.huawei.provider.hiaiengine"), "send_hiai_push_message",
            message, null);
    }

    private long fileSize(String resId) {
        List<ResMetaDataValues> meta = new EntitiesResMetaDataBuilder.LocalQueryBuilder().setCallingUid("com.example")
            .setResId(resId).build().execute(app);
        try (Cursor file = app.getContentResolver().query(Uri.parse(meta.get(0).getResMetaQueryValue().getResPath()),
            null, null, null, null)) {
            // Returns -1 when the cursor has no row.
            return file.moveToFirst() ? file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) : -1;
        }
    }

    /**
     * Fails unless the job is pending and runs on the expected service class.
     */
    private JobInfo pending(int id, Class<?> service) {
        JobInfo job = scheduler.getPendingJob(id);
        assertNotNull("job " + id, job);
        assertEquals(service.getName(), job.getService().getClassName());
        return job;
    }

    /**
     * The register value is a JSON of device attributes all set to "common", like the attributes
     * pack() writes into each package json. It is passed together with 0.
     */
    private void register(String resId, String domain) {
        int code = new EntitiesResPackagesBuilder.LocalRegisterBuilder().setCallingUid("com.example")
            .setDomain(domain).setResId(resId)
            .setValue("{\"district\":\"common\",\"deviceType\":\"common\",\"productName\":\"common\","
                + "\"romVersion\":\"common\",\"osVersion\":\"common\"}", 0)
            .build().execute(app);
        // The register call answers 0 on success.
        assertEquals(0, code);
    }

    /** A resource package as the cloud publishes it: an inner zip with the files and the package json. */
    public static byte[] pack(String resId, String domain, int version, String file, String content)
        throws IOException {
        // The file goes into an inner zip, which becomes the outer zip's res.zip entry.
        byte[] inner = zip(file, content.getBytes(StandardCharsets.UTF_8));
        // The json names the package's id, version and domain, plus one ResMetaData record whose
        // res_path is the inner file name; the test later finds that file by this name.
        String json = "{\"resId\":\"" + resId + "\",\"version\":\"" + version + "\",\"domain\":\"" + domain + "\","
            + "\"deviceType\":\"common\",\"productName\":\"common\",\"romVersion\":\"common\",\"osVersion\":\"common\","
            + "\"ResMetaData\":[{\"origin_id\":\"" + resId + "_1\",\"domain\":\"" + domain + "\",\"res_value\":\"v\","
            + "\"res_path\":\"" + file + "\",\"data_version\":\"1\"}]}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The outer zip holds res.zip followed by resId.json, for example maps_offline.json.
            zip.putNextEntry(new ZipEntry("res.zip"));
            zip.write(inner);
            zip.putNextEntry(new ZipEntry(resId + ".json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return out.toByteArray();
    }

    /**
     * Job parameters with only the id set and an empty extras bundle; every other argument is
     * null, zero or false.
     */
    public static JobParameters params(int id) {
        return new JobParameters(null, null, id, new PersistableBundle(), null, null, 0, false, false, false,
            null, null, null);
    }
}
