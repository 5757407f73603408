/*
 * Reaches three providers through the app's ContentResolver. The facade takes cache kv and the
 * batch update, with the method naming the job and the arg naming the store. The DE provider's
 * t_entities_res_datas table is read after an SDK registration. The CE provider takes a raw insert
 * and query under the path "databus". requestData builds a databus request for one key, and
 * request wraps it in extras with uid "1000". A null value gives the query form in both.
 */
package com.huawei.ids.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseDataBatch;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;
import com.huawei.ids.sdk.kv.bean.ResPackageUpdateValue;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kv jobs: cache kv and the batch form through the facade provider a caller uses (local kv and
 * its refusals are in AiEngineProviderTest), resource registration through the SDK, and raw table
 * access on the core provider.
 */
@RunWith(RobolectricTestRunner.class)
public class IdsLocalKvTest {
    /**
     * Appending "databus" to this authority gives the raw table path, and the provider notifies on
     * that path plus the row's key.
     */
    private static final Uri CE = Uri.parse("content://com.huawei.hiai.provider.idsCeProvider");
    private static final Uri FACADE = Uri.parse("content://com.huawei.provider.hiaiengine");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void cacheUpdateThenQuery() {
        // The arg "cache" selects the cache store; key c1 is written and then read back unchanged.
        resolver.call(FACADE, "ids_kv_cache_update", "cache", request("c1", "cached"));
        IdsKvResponseData data = resolver.call(FACADE, "ids_kv_cache_query", "cache", request("c1", null))
            .getParcelable("idsresponsedata");
        assertEquals("cached", data.getIdsDataValues().get(0).getValue());
    }

    @Test
    public void updateBatchAnswersEveryItem() {
        KvRequestDataBatch batch = new KvRequestDataBatch();
        batch.appendIdsRequestData(requestData("b1", "one"));
        batch.appendIdsRequestData(requestData("b2", "two"));
        // The extras still carry a single request and the uid metadata from request(), with the
        // batch itself added under "idsrequestdatabatch".
        Bundle extras = request("b1", null);
        extras.putParcelable("idsrequestdatabatch", batch);
        IdsKvResponseDataBatch answer = resolver.call(FACADE, "ids_kv_local_updateBatch", "local", extras)
            .getParcelable("idsresponsedatabatch");
        // The answer list holds one entry per batch item, 2 here, and the second entry's retCode
        // of 0 shows that item succeeded.
        assertEquals(2, answer.getResponseDataList().size());
        assertNotNull(answer.getResponseDataList().get(1));
        assertEquals(0, answer.getResponseDataList().get(1).getRetCode());
    }

    @Test
    public void sdkRegistersAResourceThatTheDeTableThenHolds() {
        // The value is the JSON form of a ResPackageUpdateValue with every field set to "common".
        String value = com.huawei.ids.core.sdk.utils.GsonUtil.parseObjectToStr(ResPackageUpdateValue.builder()
            .district("common").deviceType("common").productName("common").romVersion("common").osVersion("common")
            .build());
        // The 3 passed with the value is what the DE table's version column holds afterwards;
        // execute returns 0 on success.
        int code = new EntitiesResPackagesBuilder.LocalRegisterBuilder().setCallingUid("com.example.notes")
            .setDomain("notes").setResId("notes_model").setValue(value, 3).build()
            .execute(RuntimeEnvironment.getApplication());
        assertEquals(0, code);
        // Queries the DE provider's table directly by res_id, outside the SDK, to see what the
        // registration stored.
        try (Cursor cursor = resolver.query(Uri.parse("content://com.huawei.hiai.provider.idsDeProvider/t_entities_res_datas"),
                null, "res_id = ?", new String[] {"notes_model"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow("version")));
        }
    }

    @Test
    public void rawInsertIntoDatabusNotifiesTheKeyUri() {
        Uri table = Uri.withAppendedPath(CE, "databus");
        ContentValues row = new ContentValues();
        row.put("key", "raw");
        // The exkey columns, language and location are set to empty strings so the row carries
        // every column given to the raw table.
        row.put("exkey1", "");
        row.put("exkey2", "");
        row.put("exkey3", "");
        row.put("value", "x");
        row.put("language", "");
        row.put("location", "");
        Uri inserted = resolver.insert(table, row);
        assertNotNull(inserted);
        // The insert notifies the table path with the key appended, here .../databus/raw.
        assertTrue(org.robolectric.Shadows.shadowOf(resolver).getNotifiedUris().stream()
            .anyMatch(n -> n.uri.toString().equals(table + "/raw")));
        // The raw query finds exactly the one row just inserted with key "raw".
        try (Cursor cursor = resolver.query(table, null, "key = ?", new String[] {"raw"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    private static KvRequestData requestData(String key, String value) {
        KvMainData main = new KvMainData();
        main.setDataType("databus");
        main.setDatabusKeys(KvMainData.DatabusKeys.builder().key(key).build());
        if (value != null) {
            KvMainData.IdsDataValues values = new KvMainData.IdsDataValues();
            values.setValue(value);
            main.setIdsDataValues(values);
        }
        KvRequestData request = new KvRequestData();
        request.setKvMainData(main);
        return request;
    }

    /**
     * Every request from this helper names uid "1000" in its metadata.
     */
    private static Bundle request(String key, String value) {
        Bundle extras = new Bundle();
        extras.putParcelable("idsrequestdata", requestData(key, value));
        extras.putParcelable("idsentitiesmetadata", IdsKvEntitiesMetadata.builder().callingUid("1000").build());
        return extras;
    }
}
