/*
 * Drives CarAdapterService through the ICarAdapter binder that its onBind returns, as a client
 * would after binding with an action. Every DDS request is a JSON text of storeId and value sent
 * through callDds, and each answer is read for statusCode.code and the first row of dataValues.
 * The first test walks one store through open, writes, a subscription, reads, deletes, sync
 * settings, close and delete, each step relying on the state left by the one before. The second
 * checks the codes for an unknown operation, a store never opened, an invalid store id and unknown
 * bind actions.
 */
package com.huawei.ids.adapter.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ids.adapter.ICarAdapter;
import com.huawei.ids.adapter.IDdsCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarAdapterServiceTest {
    private static ICarAdapter bind(String action) {
        // The intent names the service explicitly, and Robolectric builds a fresh service for each
        // call, so onBind is called directly with no ServiceConnection involved.
        Intent intent = new Intent(action).setClassName("com.huawei.hiai", CarAdapterService.class.getName());
        IBinder binder = Robolectric.buildService(CarAdapterService.class, intent).create().get().onBind(intent);
        // A null binder gives a null interface, which is what the unknown-action checks expect.
        return ICarAdapter.Stub.asInterface(binder);
    }

    private static JsonObject call(ICarAdapter adapter, String op, String storeId, String valueJson,
        IDdsCallBack callBack) throws Exception {
        // Values are spliced in raw: storeId is quoted but valueJson must already be valid JSON,
        // so storeId car_store with value {} gives {"storeId":"car_store","value":{}}.
        String request = "{\"storeId\":\"" + storeId + "\",\"value\":" + valueJson + "}";
        // callDds answers a JSON string; getAsJsonObject throws if that answer is not an object.
        return JsonParser.parseString(adapter.callDds(op, request, callBack)).getAsJsonObject();
    }

    private static int code(JsonObject response) {
        // 0 means success; the other codes these tests expect are -1, -31, 4, 6, 10 and 12.
        return response.getAsJsonObject("statusCode").get("code").getAsInt();
    }

    private static JsonObject firstRow(JsonObject response) {
        // Throws when dataValues is missing or empty, so it is only used on answers that carry a
        // row.
        return response.getAsJsonArray("dataValues").get(0).getAsJsonObject();
    }

    @Test
    public void initDdsServesEachDdsOperation() throws Exception {
        // Only the initDds action makes the service set up the KV manager that the next assertion
        // checks.
        ICarAdapter adapter = bind("com.huawei.ids.car.intent.initDds");
        assertTrue(adapter.isDdsKvManagerExist());
        String store = "car_store";
        // OPEN must succeed before any other operation on the store, and the store id then shows
        // up in getDdsStoreIds.
        assertEquals(0, code(call(adapter, "OPEN", store, "{\"autoSync\":\"true\"}", null)));
        assertTrue(adapter.getDdsStoreIds().contains(store));

        assertEquals(0, code(call(adapter, "BATCH_PUT", store, "{\"seat_a\":\"warm\",\"seat_b\":\"cool\"}", null)));
        List<String> changes = new ArrayList<>();
        IDdsCallBack callBack = new IDdsCallBack.Stub() {
            @Override
            public void onResult(String value) {
                changes.add(value);
            }
        };
        // The callback has to be registered before the PUT below for that PUT to be reported; the
        // key and value given here are not checked.
        assertEquals(0, code(call(adapter, "SUBSCRIBE", store, "{\"any\":\"x\"}", callBack)));
        assertEquals(0, code(call(adapter, "PUT", store, "{\"seat_c\":\"off\"}", null)));
        // Exactly one notification arrives: the BATCH_PUT made before subscribing is not reported
        // afterwards.
        assertEquals(1, changes.size());
        JsonObject change = JsonParser.parseString(changes.get(0)).getAsJsonObject();
        assertEquals("seat_c", change.getAsJsonArray("insertedData").get(0).getAsJsonObject().get("key").getAsString());

        // GET reads the keys of the value object and ignores their values; the row maps each key
        // to its stored value.
        assertEquals("warm", firstRow(call(adapter, "GET", store, "{\"seat_a\":\"\"}", null)).get("seat_a").getAsString());
        // GET_ENTRIES takes the key as a prefix: seat_ matches seat_a, seat_b and seat_c, which
        // gives 3.
        JsonObject entries = firstRow(call(adapter, "GET_ENTRIES", store, "{\"seat_\":\"\"}", null));
        assertEquals(3, entries.size());
        assertEquals("cool", entries.get("seat_b").getAsString());

        assertEquals(0, code(call(adapter, "DELETE", store, "{\"seat_a\":\"\"}", null)));
        assertEquals(0, code(call(adapter, "BATCH_DELETE", store, "{\"seat_b\":\"\",\"seat_c\":\"\"}", null)));
        // One notification each for DELETE and BATCH_DELETE: 1 + 1 + 1 = 3, so a batch of two keys
        // is reported as a single change.
        assertEquals(3, changes.size());
        // A prefix that matches nothing still answers a row, which is empty, rather than an error.
        assertEquals(0, firstRow(call(adapter, "GET_ENTRIES", store, "{\"seat_\":\"\"}", null)).size());
        // KEY_NOT_FOUND from the store comes back as its own code.
        assertEquals(10, code(call(adapter, "GET", store, "{\"seat_a\":\"\"}", null)));

        assertEquals(0, code(call(adapter, "SET_SYNC_RANGE", store, "{\"localRangeA\":\"\",\"remoteRangeB\":\"\"}", null)));
        // There is no other device to sync with.
        assertEquals(12, code(call(adapter, "SYNC", store, "{\"networkId\":[\"peer\"]}", null)));
        // networkId given as a plain string instead of an array is refused with -1.
        assertEquals(-1, code(call(adapter, "SYNC", store, "{\"networkId\":\"peer\"}", null)));

        assertEquals(0, code(call(adapter, "CLOSE", store, "{}", null)));
        // After CLOSE the id leaves getDdsStoreIds, yet DELETE_DB on the closed store still
        // succeeds.
        assertFalse(adapter.getDdsStoreIds().contains(store));
        assertEquals(0, code(call(adapter, "DELETE_DB", store, "{}", null)));
        // The store is gone, so deleting it again reports STORE_NOT_FOUND.
        assertEquals(6, code(call(adapter, "DELETE_DB", store, "{}", null)));
    }

    @Test
    public void badDdsRequestsAreAnsweredWithTheirCodes() throws Exception {
        ICarAdapter adapter = bind("com.huawei.ids.car.intent.initDds");
        // An operation name the adapter does not know answers -1.
        assertEquals(-1, code(call(adapter, "RENAME", "s1", "{}", null)));
        // -31 is the same code every operation below gets for a store that was never opened.
        assertEquals(-31, code(call(adapter, "CLOSE", "never_opened", "{}", null)));
        // Every operation on a store that is not open answers DDS_NOT_OPEN.
        for (String op : Arrays.asList("PUT", "BATCH_PUT", "GET", "GET_ENTRIES", "DELETE", "BATCH_DELETE",
            "SET_SYNC_RANGE", "SYNC", "SUBSCRIBE")) {
            // The value carries a well-formed networkId array, so SYNC's -31 here comes from the
            // unopened store rather than from its value.
            assertEquals(op, -31, code(call(adapter, op, "never_opened", "{\"networkId\":[\"peer\"]}", null)));
        }
        // The store rejects an id that is not letters, digits or underscores.
        assertEquals(4, code(call(adapter, "OPEN", "bad-id", "{\"autoSync\":\"false\"}", null)));
        // Only the initDds action yields a binder; an unknown action or an intent with no action
        // gets none.
        assertNull(bind("com.huawei.ids.car.intent.unknown"));
        assertNull(bind(null));
    }
}
