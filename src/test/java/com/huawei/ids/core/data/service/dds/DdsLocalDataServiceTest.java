/*
 * Sends distributed-data-store requests to the facade provider the way a client SDK does: a
 * parcelable IdsDdsCommonData under the idsddscommondata extra, carrying the store id and a
 * key/value map. The helpers separate answers that went through from those refused with an
 * exception, and read the status code from the IdsCommonResponseData in the result bundle. Each
 * test opens its store first, because calls on a store that was never opened are refused with -31.
 * The first test also subscribes an observer binder and checks the change notification produced by
 * each write.
 */
package com.huawei.ids.core.data.service.dds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.dds.DdsChangedData;
import com.huawei.ids.sdk.dds.DdsObserverBinderImpl;
import com.huawei.ids.sdk.dds.IdsDdsCommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ids_dds_local_* as a client app sends them: the idsddscommondata its SDK builds, to the facade
 * provider the app declares, on to DdsLocalDataService, DdsManager and the distributed KV client.
 */
@RunWith(RobolectricTestRunner.class)
public class DdsLocalDataServiceTest {
    /**
     * Every request goes to this provider authority. The method name selects the operation, and
     * "local" is passed as the call argument.
     */
    private static final Uri FACADE = Uri.parse("content://com.huawei.provider.hiaiengine");

    /**
     * keysAndValues alternates key and value, so it must have an even length. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps only its last value
     * in the HashMap.
     */
    private static Bundle send(String op, String store, Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        IdsCommonData common = new IdsCommonData();
        common.setRequestId("r-" + op);
        common.setCaller("com.example.notes");
        // What the SDK's DdsBuilder sends for both.
        common.setPackageName("default");
        common.setTableName("default");
        Bundle extras = new Bundle();
        extras.putParcelable("idsddscommondata", new IdsDdsCommonData.Builder().setIdsCommonData(common)
            .setValues(values).setStoreId(store).build());
        // ContentResolver.call returns the provider's bundle, which holds the response and, when
        // the request is refused, the exception params as well.
        return RuntimeEnvironment.getApplication().getContentResolver()
            .call(FACADE, "ids_dds_local_" + op, "local", extras);
    }

    private static IdsCommonResponseData answer(Bundle bundle) {
        return bundle.getParcelable("idscommonresponsedata");
    }

    /** The code of a request that went through. */
    private static int code(String op, String store, Object... keysAndValues) {
        Bundle bundle = send(op, store, keysAndValues);
        // A request that went through carries no exception params, so this assertion fails for any
        // refused request; use refusal() for those instead.
        assertNull(bundle.getString("idsexceptionparams"));
        return answer(bundle).getStatusCode().getCode();
    }

    /** The code with which the core refused the request (an IdsException, sent back beside the response). */
    private static int refusal(String op, String store, Object... keysAndValues) {
        Bundle bundle = send(op, store, keysAndValues);
        // A refusal still carries a response, and its status code is the refusal code.
        assertNotNull(bundle.getString("idsexceptionparams"));
        return answer(bundle).getStatusCode().getCode();
    }

    private static Map<String, Object> firstRow(String op, String store, String key) {
        // Sends the key with an empty value, which get and getEntries read as the key or prefix to
        // look up. It returns the first row of the data values.
        return answer(send(op, store, key, "")).getDataValues().get(0);
    }

    private static int open(String store) {
        // These are the settings open accepts: autoSync "true" and the SINGLE_VERSION type. The
        // refusal test shows that another store type is refused with -1.
        return code("open", store, "autoSync", "true", "kvStoreType", "SINGLE_VERSION");
    }

    @Test
    public void storeKeepsEntriesAndTellsTheSubscriber() {
        String store = "notes_store";
        assertEquals(0, open(store));
        List<DdsChangedData> changes = new ArrayList<>();
        // The observer appends each change batch to the list, so the list indexes follow the order
        // of the writes below.
        assertEquals(0, code("subscribe", store, "observerBinder", new DdsObserverBinderImpl(changes::add)));

        assertEquals(0, code("batchPut", store, "note_1", "milk", "note_2", "bread"));
        assertEquals(0, code("put", store, "note_1", "oat milk"));
        // Two notifications arrive: the batchPut as one insert batch of two entries, then the put
        // as an update of note_1.
        assertEquals(2, changes.size());
        assertEquals(2, changes.get(0).getInsertedData().size());
        DdsChangedData.Entry updated = changes.get(1).getUpdatedData().get(0);
        assertEquals("note_1", updated.getKey());
        assertEquals("oat milk", updated.getValue());

        assertEquals("oat milk", firstRow("get", store, "note_1").get("note_1"));
        // getEntries with the prefix "note_" returns both notes in a single row map.
        Map<String, Object> entries = firstRow("getEntries", store, "note_");
        assertEquals(2, entries.size());
        assertEquals("bread", entries.get("note_2"));

        assertEquals(0, code("delete", store, "note_1", ""));
        assertEquals(0, code("batchDelete", store, "note_2", ""));
        // The third notification is the single delete of note_1.
        assertEquals("note_1", changes.get(2).getDeletedData().get(0).getKey());
        // KEY_NOT_FOUND from the store.
        assertEquals(10, refusal("get", store, "note_1", ""));

        // Keys shaped as localRange… and remoteRange…, with empty values, describe the sync range;
        // the store accepts them with code 0.
        assertEquals(0, code("setSyncRange", store, "localRangephone", "", "remoteRangecar", ""));
        // No other device is connected to sync with.
        assertEquals(12, refusal("sync", store, "networkId", Collections.singletonList("car-1")));

        assertEquals(0, code("close", store));
        assertEquals(0, code("deleteDb", store));
    }

    @Test
    public void valuesOver800KibGoThroughSharedMemory() {
        String store = "large_store";
        assertEquals(0, open(store));
        // 900 × 1024 = 921,600 characters, which is above the 800 KiB (819,200) threshold named by
        // the test.
        char[] chars = new char[900 * 1024];
        Arrays.fill(chars, 'a');
        String large = new String(chars);
        // put writes one key and value, batchPut the whole entry list into the shared memory.
        assertEquals(0, code("put", store, "one", large));
        assertEquals(0, code("batchPut", store, "two", large, "three", "b"));
        // Reading back the whole string shows the large value survived the shared-memory round
        // trip unchanged.
        assertEquals(large, firstRow("get", store, "one").get("one"));
        // The prefix "t" matches "two" and "three" but not "one".
        Map<String, Object> entries = firstRow("getEntries", store, "t");
        assertEquals(large, entries.get("two"));
        assertEquals("b", entries.get("three"));
    }

    @Test
    public void badRequestsAreRefusedWithTheirCodes() {
        // A store that was never opened.
        assertEquals(-31, refusal("get", "closed_store", "k", ""));
        // Closing a store that was never opened is refused with the same code as reading from it.
        assertEquals(-31, refusal("close", "closed_store"));
        // open wants autoSync "true" or "false" and the SINGLE_VERSION store type.
        assertEquals(-1, refusal("open", "other_store", "autoSync", "true", "kvStoreType", "DEVICE_COLLABORATION"));
        // After the refused open, the same store id can still be opened with valid settings.
        assertEquals(0, open("other_store"));
        // put takes exactly one entry; subscribe wants the caller's observer binder.
        assertEquals(-1, refusal("put", "other_store", "a", "1", "b", "2"));
        // A subscribe whose value is not a binder is not an exception: it goes through and answers
        // with -1 as its response code.
        assertEquals(-1, code("subscribe", "other_store", "observerBinder", "not a binder"));
    }
}
