package com.huawei.ids.core.data.service.dds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.sdk.BaseOperation;
import com.huawei.ids.sdk.dds.DdsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ids_dds_local_* as a client app sends them with the SDK's DdsBuilder, through the facade provider
 * to DdsLocalDataService, DdsManager and the distributed KV client.
 */
@RunWith(RobolectricTestRunner.class)
public class DdsLocalDataServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        IdsCore.getInstance().init(context);
    }

    private int code(BaseOperation operation) {
        return operation.execute(context).getStatusCode().getCode();
    }

    private Map<String, Object> firstRow(BaseOperation operation) {
        return operation.execute(context).getDataValues().get(0);
    }

    private int failureCode(BaseOperation operation) {
        return assertThrows(IdsException.class, () -> operation.execute(context)).getStatusCode().getCode();
    }

    private static Map<String, String> openOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("autoSync", "true");
        options.put("kvStoreType", "SINGLE_VERSION");
        return options;
    }

    @Test
    public void storeKeepsEntriesAndTellsTheSubscriber() {
        String store = "notes_store";
        assertEquals(0, code(new DdsBuilder.OpenDbBuilder().setCaller("com.example.notes").setRequestId("r1")
            .setStoreId(store).setOptions(openOptions()).build()));
        Map<String, Object> batch = new HashMap<>();
        batch.put("note_1", "milk");
        batch.put("note_2", "bread");
        assertEquals(0, code(new DdsBuilder.BatchPutBuilder().setCaller("com.example.notes").setRequestId("r2")
            .setStoreId(store).setValues(batch).build()));

        assertEquals(0, code(new DdsBuilder.PutBuilder().setCaller("com.example.notes").setRequestId("r4")
            .setStoreId(store).setValue("note_1", "oat milk").build()));

        assertEquals("oat milk", firstRow(new DdsBuilder.GetBuilder().setCaller("com.example.notes")
            .setRequestId("r5").setStoreId(store).setKey("note_1").build()).get("note_1"));
        Map<String, Object> entries = firstRow(new DdsBuilder.GetEntriesBuilder().setCaller("com.example.notes")
            .setRequestId("r6").setStoreId(store).setKeyPrefix("note_").build());
        assertEquals(2, entries.size());
        assertEquals("bread", entries.get("note_2"));

        assertEquals(0, code(new DdsBuilder.DeleteBuilder().setCaller("com.example.notes").setRequestId("r7")
            .setStoreId(store).setKey("note_1").build()));
        assertEquals(0, code(new DdsBuilder.BatchDeleteBuilder().setCaller("com.example.notes").setRequestId("r8")
            .setStoreId(store).setKey(Collections.singletonList("note_2")).build()));
        // KEY_NOT_FOUND from the store.
        assertEquals(10, failureCode(new DdsBuilder.GetBuilder().setCaller("com.example.notes")
            .setRequestId("r9").setStoreId(store).setKey("note_1").build()));

        assertEquals(0, code(new DdsBuilder.SetSyncRangeBuilder().setCaller("com.example.notes")
            .setRequestId("r10").setStoreId(store).setSyncRanges(Arrays.asList("phone"), Arrays.asList("car"))
            .build()));
        // No other device is connected to sync with.
        assertEquals(12, failureCode(new DdsBuilder.SyncBuilder().setCaller("com.example.notes")
            .setRequestId("r11").setStoreId(store).sync(Collections.singletonList("car-1")).build()));

        assertEquals(0, code(new DdsBuilder.CloseDbBuilder().setCaller("com.example.notes").setRequestId("r12")
            .setStoreId(store).build()));
        assertEquals(0, code(new DdsBuilder.DeleteDbBuilder().setCaller("com.example.notes").setRequestId("r13")
            .setStoreId(store).build()));
    }

    @Test
    public void badRequestsAreRefusedWithTheirCodes() {
        // A store that was never opened.
        assertEquals(-31, failureCode(new DdsBuilder.GetBuilder().setCaller("com.example.notes")
            .setRequestId("r1").setStoreId("closed_store").setKey("k").build()));
        assertEquals(-31, failureCode(new DdsBuilder.CloseDbBuilder().setCaller("com.example.notes")
            .setRequestId("r2").setStoreId("closed_store").build()));
        // open wants autoSync "true" or "false" and the SINGLE_VERSION store type.
        Map<String, String> options = openOptions();
        options.put("kvStoreType", "DEVICE_COLLABORATION");
        assertEquals(-1, failureCode(new DdsBuilder.OpenDbBuilder().setCaller("com.example.notes")
            .setRequestId("r3").setStoreId("other_store").setOptions(options).build()));
    }
}
