/*
 * Sends ids_kv_cloud_update, ids_kv_cloud_delete and ids_kv_cloud_query to the CE provider through
 * ContentResolver.call, each carrying KvRequestData, entity metadata and a callback in its extras.
 * Replies reach the callback asynchronously and are gathered in replies, so the tests wait with
 * AppStart.await before reading them. The result is then checked on the server started by
 * AppStart.withLocalCloud, or in the Bundle the query returns.
 */
package com.huawei.ids.core.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;

import localcloud.IdsCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ids_kv_cloud_update/delete/query on the CE provider: the data reaches the cloud server and its reply the
 * caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class KvCloudTest {
    /**
     * The CE provider that takes the ids_kv_cloud methods.
     */
    private static final Uri CE = Uri.parse("content://com.huawei.hiai.provider.idsCeProvider");

    /**
     * The callback appends here while the test thread polls its size, so a list that tolerates
     * concurrent reads and writes is used.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();

    @Test
    public void userDataIsUploadedAndDeleted() {
        // Starting the app against the local server has to come first, before any provider call.
        IdsCloudServer server = AppStart.withLocalCloud();
        Map<String, String> keys = new HashMap<>();
        keys.put("keyType", "note");
        keys.put("owner", "alice");
        // Keys are a keyType plus owner, and the value is a JSON text.
        call("ids_kv_cloud_update", commonData(keys, "{\"text\":\"buy milk\"}"));
        // The update answers asynchronously; wait for its single reply before checking.
        AppStart.await(() -> replies.size() == 1);
        assertTrue(replies.get(0), replies.get(0).contains("\"retCode\":0"));
        // The server is looked up by the calling package, uid, keyType and the other keys as a
        // name/value list; keyType itself is not in that list.
        JsonObject stored = server.getUserData("com.example.notes", "u1", "note",
            "[{\"name\":\"owner\",\"value\":\"alice\"}]");
        assertNotNull(stored);
        assertEquals("{\"text\":\"buy milk\"}", stored.get("dataValue").getAsString());

        // The delete still has to succeed after the server expires the tokens it has issued so
        // far.
        server.expireTokens();
        // The delete carries the same keys but no value.
        call("ids_kv_cloud_delete", commonData(keys, null));
        AppStart.await(() -> replies.size() == 2);
        assertTrue(replies.get(1), replies.get(1).contains("\"retCode\":0"));
        assertNull(server.getUserData("com.example.notes", "u1", "note", "[{\"name\":\"owner\",\"value\":\"alice\"}]"));
    }

    @Test
    public void publicDataQueryAnswersTheMatchingEntries() {
        IdsCloudServer server = AppStart.withLocalCloud();
        Map<String, String> paris = new HashMap<>();
        paris.put("city", "Paris");
        paris.put("temp", "21");
        // Two public entries under the weather namespace; only the first matches the query's city
        // Paris.
        server.putPublicData("weather", paris);
        server.putPublicData("weather", Collections.singletonMap("city", "Oslo"));
        KvMainData main = new KvMainData();
        main.setDataType("t_entities_public_data");
        ArrayList<KvMainData.PublicDataNameSpace> nameSpaces = new ArrayList<>();
        nameSpaces.add(new KvMainData.PublicDataNameSpace("weather",
            Collections.singletonList(Collections.singletonMap("city", "Paris"))));
        main.setPublicDataNameSpaces(nameSpaces);

        // The query's result comes back in the returned Bundle; the callback reply is checked
        // without waiting, so it is already there when call returns.
        Bundle result = call("ids_kv_cloud_query", main);
        IdsKvResponseData data = result.getParcelable("idsresponsedata");
        assertEquals(1, data.getIdsDataValues().size());
        String value = data.getIdsDataValues().get(0).getValue();
        // The single hit carries temp 21 from the matching entry and nothing of the Oslo one.
        assertTrue(value, value.contains("\"temp\":\"21\"") && !value.contains("Oslo"));
        assertTrue(replies.get(0).contains("\"retCode\":0"));
    }

    private static KvMainData commonData(Map<String, String> keys, String value) {
        KvMainData main = new KvMainData();
        main.setDataType("t_entities_common_v2");
        // The keys are copied into a new HashMap before being set.
        main.setEntitiesKeys(new HashMap<>(keys));
        // A null value leaves IdsDataValues unset, which is how the delete sends its keys alone.
        if (value != null) {
            KvMainData.IdsDataValues values = new KvMainData.IdsDataValues();
            values.setValue(value);
            main.setIdsDataValues(values);
        }
        return main;
    }

    private Bundle call(String method, KvMainData main) {
        KvRequestData request = new KvRequestData();
        request.setKvMainData(main);
        Bundle extras = new Bundle();
        extras.putParcelable("idsrequestdata", request);
        extras.putParcelable("idsentitiesmetadata", IdsKvEntitiesMetadata.builder()
            .callingUid("com.example.notes").requestId("r1").uid("u1").build());
        // Each reply string the callback receives is appended to replies.
        extras.putBinder("idscorecallback", (CoreCallback) replies::add);
        return RuntimeEnvironment.getApplication().getContentResolver().call(CE, method, "cloud", extras);
    }
}
