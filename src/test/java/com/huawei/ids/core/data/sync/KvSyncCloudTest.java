/*
 * Checks cloud sync of a device-keyed KV table. The app's own builder calls insert rows, set sync
 * properties and trigger a sync against a local cloud server, and then cyclic jobs 6 and 7 pull
 * newer rows down. The server records every message and holds the table, so the test can check
 * both what was uploaded and how many calls a job made. The sync property decides the direction:
 * "write" uploads, while "read" with syncScope "true" downloads only the rows inside the added
 * scope. All steps share the server and table state, so they must run in this order.
 */
package com.huawei.ids.core.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.huawei.ids.core.cloud.AppStart;
import com.huawei.ids.core.resource.ResourceJobsTest;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobService;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.kvsync.CommonKvBuilder;
import com.huawei.ids.sdk.kvsync.KvBaseBuilder;

import localcloud.IdsCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KV cloud sync of a device-keyed table: a caller's sync uploads the rows the cloud asks for, and the periodic
 * and deadline sync jobs (6, 7) bring down what the cloud holds newer.
 */
@RunWith(RobolectricTestRunner.class)
public class KvSyncCloudTest {
    /**
     * Every call in this test uses this table; ours() sets it on each builder.
     */
    private static final String TABLE = "t_ids_standard_user_profile";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncUploadsThenCyclicJobsDownloadNewerRows() {
        // Starts the app against a local cloud server and returns that server for inspection.
        IdsCloudServer server = AppStart.withLocalCloud();
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
        IdsCommonResponseData inserted = ours(new CommonKvBuilder.InsertBuilder())
            .setBatchValues(Arrays.asList(row("age", "30", 100L), row("city", "Paris", 100L)))
            .build().execute(app);
        // The status code's string form is the assertion message, so a failed insert reports its
        // whole status.
        assertEquals(String.valueOf(inserted.getStatusCode()), 0, inserted.getStatusCode().getCode());
        Map<String, Object> property = new HashMap<>();
        property.put("tableName", TABLE);
        property.put("syncId", "dev1");
        property.put("syncIdType", "deviceId");
        property.put("syncDirection", "write");
        // Sync properties are keyed by table and syncId. The direction "write" is what lets the
        // sync below upload.
        assertEquals(0, ours(new CommonKvBuilder.SetSyncPropertiesBuilder()).setProperties(property).build()
            .execute(app).getStatusCode().getCode());

        IdsCommonResponseData synced = ours(new CommonKvBuilder.SyncBuilder()).setSyncId("dev1")
            .setSyncIdType("deviceId").build().execute(app);
        assertEquals(String.valueOf(synced.getStatusCode()), 0, synced.getStatusCode().getCode());
        // Both inserted rows reach the cloud table.
        assertEquals(2, server.getTable(TABLE).size());
        // The last two server messages show the order of the sync: first a negotiation, then a
        // single upload.
        assertEquals(Arrays.asList("negotiate", "singleWriteUpload"), server.messages.subList(
            server.messages.size() - 2, server.messages.size()));

        // the cloud gets a newer value from elsewhere; the table is now read from the cloud
        JsonObject newer = new JsonObject();
        newer.addProperty("dataId", "city");
        newer.addProperty("uid", "u1");
        newer.addProperty("udid", "dev1");
        newer.addProperty("value", "Lyon");
        newer.addProperty("updateTime", "200");
        // The three key columns identify the row, so this replaces the cloud's city row with
        // updateTime 200, which is newer than the local 100.
        server.putRow(TABLE, Arrays.asList("dataId", "uid", "udid"), newer);
        // A copy of the same row with dataId age, also newer. The scope is expected to keep this
        // one out.
        JsonObject outOfScope = newer.deepCopy();
        outOfScope.addProperty("dataId", "age");
        outOfScope.addProperty("value", "31");
        server.putRow(TABLE, Arrays.asList("dataId", "uid", "udid"), outOfScope);
        property.put("syncDirection", "read");
        property.put("syncScope", "true");
        // Setting the properties again for the same table and syncId switches the direction to
        // read, with a scope.
        ours(new CommonKvBuilder.SetSyncPropertiesBuilder())
            .setProperties(property).build().execute(app);
        // Only dataId city is in scope, so the download takes the city row and leaves age alone.
        assertEquals(0, ours(new CommonKvBuilder.AddSyncScopeBuilder()).setBatchValues(Collections.singletonList(
                Collections.singletonMap("dataId", "city"))).build().execute(app).getStatusCode().getCode());

        runCyclicJob(6);
        assertEquals("Lyon", value("city"));
        // The local age stays 30 even though the cloud now holds 31.
        assertEquals("the scope keeps other rows out", "30", value("age"));

        // the deadline job (7) syncs alike, then registers itself again: the scheduler drops a one-shot job it ran
        newer.addProperty("value", "Nice");
        newer.addProperty("updateTime", "300");
        server.putRow(TABLE, Arrays.asList("dataId", "uid", "udid"), newer);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Waits until job 7 is registered, then cancels it, so the later wait can only succeed if
        // the job registers itself again.
        AppStart.await(() -> scheduler.getPendingJob(7) != null);
        scheduler.cancel(7);
        // The cloud's updateTime 300 beats the local 200 left by the previous download.
        runCyclicJob(7);
        assertEquals("Nice", value("city"));
        AppStart.await(() -> scheduler.getPendingJob(7) != null);

        // without a property the periodic job leaves the cloud alone
        Map<String, Object> primary = new HashMap<>();
        primary.put("tableName", TABLE);
        primary.put("syncId", "dev1");
        // Deleting by table and syncId removes the sync property set above.
        ours(new CommonKvBuilder.DeleteSyncPropertiesBuilder()).setProperties(primary).build().execute(app);
        // The message count before the job runs; an unchanged count afterwards shows the job made
        // no cloud call.
        int calls = server.messages.size();
        runCyclicJob(6);
        assertEquals(calls, server.messages.size());
    }

    /** The app's own calls on the table. */
    private static <T extends KvBaseBuilder<T>> T ours(T builder) {
        // Caller and package name are the app's own, and every call shares the fixed request id
        // "r1".
        return builder.setCaller("com.huawei.hiai").setPackageName("com.huawei.hiai").setRequestId("r1")
            .setTableName(TABLE);
    }

    private static void runCyclicJob(int id) {
        // Each run uses a fresh service instance, started with job parameters for the given id and
        // awaited until it reports the job finished.
        CyclicJobService job = Robolectric.buildService(CyclicJobService.class).create().get();
        assertTrue(job.onStartJob(ResourceJobsTest.params(id)));
        AppStart.await(() -> Shadows.shadowOf(job).getIsJobFinished());
    }

    /**
     * Queries by the full (dataId, uid, udid) key, and exactly one row must match.
     */
    private Object value(String dataId) {
        Map<String, Object> key = new HashMap<>();
        key.put("dataId", dataId);
        key.put("uid", "u1");
        key.put("udid", "dev1");
        List<Map<String, Object>> rows = ours(new CommonKvBuilder.QueryBuilder()).setValues(key).build()
            .execute(app).getDataValues();
        assertEquals(1, rows.size());
        return rows.get(0).get("value");
    }

    /**
     * updateTime 100 is older than the cloud values written later (200 and 300), so those
     * downloads win.
     */
    private static Map<String, Object> row(String dataId, String value, long time) {
        Map<String, Object> row = new HashMap<>();
        row.put("dataId", dataId);
        row.put("uid", "u1");
        row.put("udid", "dev1");
        row.put("value", value);
        row.put("dataVersion", "1");
        row.put("updateTime", String.valueOf(time));
        return row;
    }
}
