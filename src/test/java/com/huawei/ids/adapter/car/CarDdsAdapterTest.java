/*
 * Calls CarDdsAdapter's static DDS methods directly, with the same request and answer JSON the
 * binder passes through. initDds runs before each test, then one test takes a store through its
 * whole life and the other checks the refusal codes. Since the adapter's state is reached through
 * static methods, each test closes and deletes what it opens or uses store ids nothing else opens.
 */
package com.huawei.ids.adapter.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ids.adapter.IDdsCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/**
 * The car adapter's DDS operations as CarAdapterService's binder hands them on (callDds,
 * getDdsStoreIds, isDdsKvManagerExist after initDds), over the distributed KV client.
 */
public class CarDdsAdapterTest {
    @Before
    public void initDds() {
        // Must run before any other call; isDdsKvManagerExist reports true only once this has set
        // up the KV manager.
        CarDdsAdapter.initDds(RuntimeEnvironment.getApplication());
    }

    private static JsonObject call(String op, String storeId, String valueJson, IDdsCallBack callBack) {
        // storeId is quoted here while valueJson is inserted as written and must be valid JSON.
        String request = "{\"storeId\":\"" + storeId + "\",\"value\":" + valueJson + "}";
        return JsonParser.parseString(CarDdsAdapter.callDds(op, request, callBack)).getAsJsonObject();
    }

    private static int code(JsonObject response) {
        // Reads statusCode.code, where 0 is success.
        return response.getAsJsonObject("statusCode").get("code").getAsInt();
    }

    private static JsonObject firstRow(JsonObject response) {
        // Fails on answers without at least one dataValues row.
        return response.getAsJsonArray("dataValues").get(0).getAsJsonObject();
    }

    @Test
    public void eachDdsOperationWorksOnTheStore() {
        // Relies on the @Before initDds having run.
        assertTrue(CarDdsAdapter.isDdsKvManagerExist());
        String store = "car_store";
        // The store must be opened before any write, read or subscription on it.
        assertEquals(0, code(call("OPEN", store, "{\"autoSync\":\"true\"}", null)));
        assertTrue(CarDdsAdapter.getDdsStoreIds().contains(store));

        assertEquals(0, code(call("BATCH_PUT", store, "{\"seat_a\":\"warm\",\"seat_b\":\"cool\"}", null)));
        List<String> changes = new ArrayList<>();
        IDdsCallBack callBack = new IDdsCallBack.Stub() {
            @Override
            public void onResult(String value) {
                changes.add(value);
            }
        };
        // Subscribing comes after the BATCH_PUT, so only later writes reach the callback.
        assertEquals(0, code(call("SUBSCRIBE", store, "{\"any\":\"x\"}", callBack)));
        assertEquals(0, code(call("PUT", store, "{\"seat_c\":\"off\"}", null)));
        // The PUT is reported once, and its change lists seat_c under insertedData.
        assertEquals(1, changes.size());
        JsonObject change = JsonParser.parseString(changes.get(0)).getAsJsonObject();
        assertEquals("seat_c", change.getAsJsonArray("insertedData").get(0).getAsJsonObject().get("key").getAsString());

        assertEquals("warm", firstRow(call("GET", store, "{\"seat_a\":\"\"}", null)).get("seat_a").getAsString());
        // A prefix read: seat_ matches all three keys written so far.
        JsonObject entries = firstRow(call("GET_ENTRIES", store, "{\"seat_\":\"\"}", null));
        assertEquals(3, entries.size());
        assertEquals("cool", entries.get("seat_b").getAsString());

        assertEquals(0, code(call("DELETE", store, "{\"seat_a\":\"\"}", null)));
        assertEquals(0, code(call("BATCH_DELETE", store, "{\"seat_b\":\"\",\"seat_c\":\"\"}", null)));
        // DELETE and BATCH_DELETE add one notification each, so the two-key batch counts as a
        // single change.
        assertEquals(3, changes.size());
        // Nothing is left under the prefix, and the answer is an empty row rather than an error.
        assertEquals(0, firstRow(call("GET_ENTRIES", store, "{\"seat_\":\"\"}", null)).size());
        // KEY_NOT_FOUND from the store comes back as its own code.
        assertEquals(10, code(call("GET", store, "{\"seat_a\":\"\"}", null)));

        // The value's keys name the sync ranges; their values are left empty.
        assertEquals(0, code(call("SET_SYNC_RANGE", store, "{\"localRangeA\":\"\",\"remoteRangeB\":\"\"}", null)));
        // There is no other device to sync with.
        assertEquals(12, code(call("SYNC", store, "{\"networkId\":[\"peer\"]}", null)));
        // A networkId that is not an array is refused with -1 before any sync is tried.
        assertEquals(-1, code(call("SYNC", store, "{\"networkId\":\"peer\"}", null)));

        assertEquals(0, code(call("CLOSE", store, "{}", null)));
        assertFalse(CarDdsAdapter.getDdsStoreIds().contains(store));
        // DELETE_DB works on a store that is already closed.
        assertEquals(0, code(call("DELETE_DB", store, "{}", null)));
        // The store is gone, so deleting it again reports STORE_NOT_FOUND.
        assertEquals(6, code(call("DELETE_DB", store, "{}", null)));
    }

    @Test
    public void badDdsRequestsAreAnsweredWithTheirCodes() {
        // Unknown operation names answer -1.
        assertEquals(-1, code(call("RENAME", "s1", "{}", null)));
        // Closing a store that was never opened answers -31.
        assertEquals(-31, code(call("CLOSE", "never_opened", "{}", null)));
        // The store rejects an id that is not letters, digits or underscores.
        assertEquals(4, code(call("OPEN", "bad-id", "{\"autoSync\":\"false\"}", null)));
    }
}
