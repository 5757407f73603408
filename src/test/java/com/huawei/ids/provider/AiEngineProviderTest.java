/*
 * Exercises the provider end to end under Robolectric: every test goes through
 * ContentResolver.call on the facade authority, with a method name that picks the job and the
 * argument "local". The kv and entities helpers fill a KvMainData and pass it to request, which
 * wraps it with the caller's uid into the bundle the provider reads. The standard helper sends a
 * StandardData as a JSON string and parses the JSON reply. Each test writes through an update
 * method and reads the value back through the matching query method; the last test checks the
 * error replies.
 */
package com.huawei.ids.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActivityManager;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.SwitchStatus;
import com.huawei.ids.core.sdk.standard.option.SwitchStatusOption;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The local data jobs as a client app reaches them: through the facade provider that the app
 * declares, whose start brings up the data service.
 */
@RunWith(RobolectricTestRunner.class)
public class AiEngineProviderTest {
    /**
     * Every helper call is resolved to the provider registered for this authority, so the tests
     * only reach the data service through the facade.
     */
    private static final Uri FACADE = Uri.parse("content://com.huawei.provider.hiaiengine");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The provider's reply bundle is returned as is; each caller reads its own key from it
     * ("idsresponsedata", "idsexceptionparams" or "ids_standard_response").
     */
    private Bundle call(String method, String arg, Bundle extras) {
        return app.getContentResolver().call(FACADE, method, arg, extras);
    }

    /**
     * Builds a databus row addressed by one key. A null value makes a query bundle, and a null
     * callingUid leaves the uid unset, which the bad-request test relies on.
     */
    private static Bundle kv(String key, String value, String callingUid) {
        KvMainData main = new KvMainData();
        main.setDataType("databus");
        main.setDatabusKeys(KvMainData.DatabusKeys.builder().key(key).build());
        return request(main, value, callingUid);
    }

    /**
     * The keys are copied into a HashMap before they are stored in the request. The caller uid is
     * always "1000".
     */
    private static Bundle entities(Map<String, String> keys, String value) {
        KvMainData main = new KvMainData();
        main.setDataType("t_entities_smart_manager");
        main.setEntitiesKeys(new HashMap<>(keys));
        return request(main, value, "1000");
    }

    /**
     * Values are attached only when value is non-null, so the same builder serves both updates and
     * queries.
     */
    private static Bundle request(KvMainData main, String value, String callingUid) {
        if (value != null) {
            KvMainData.IdsDataValues values = new KvMainData.IdsDataValues();
            values.setValue(value);
            main.setIdsDataValues(values);
        }
        KvRequestData request = new KvRequestData();
        request.setKvMainData(main);
        Bundle extras = new Bundle();
        extras.putParcelable("idsrequestdata", request);
        extras.putParcelable("idsentitiesmetadata", IdsKvEntitiesMetadata.builder().callingUid(callingUid).build());
        return extras;
    }

    /**
     * The request goes out as a JSON string and the reply comes back as one. The tests then read
     * retCode, or the path responseList[0].dataList[0].status, from the parsed object.
     */
    private JsonObject standard(String method, StandardData<?, ?> data) {
        Bundle extras = new Bundle();
        extras.putString("ids_standard_request", GsonUtil.parseObjectToStr(data));
        // The permission check finds the caller, this app's own process, by its pid.
        app.getSystemService(ActivityManager.class);
        return JsonParser.parseString(call(method, null, extras).getString("ids_standard_response")).getAsJsonObject();
    }

    @Test
    public void kvUpdateThenQueryUnderTheNewAndTheOldNames() {
        // The query reuses the same key with a null value, and the stored value comes back as the
        // first entry of the response's value list.
        call("ids_kv_local_update", "local", kv("lang", "en", "1000"));
        IdsKvResponseData found = call("ids_kv_local_query", "local", kv("lang", null, "1000"))
            .getParcelable("idsresponsedata");
        assertEquals("en", found.getIdsDataValues().get(0).getValue());
        // An old caller's databus names are rewritten to the same local kv jobs.
        call("ids_databus_update", "local", kv("lang", "de", "1000"));
        IdsKvResponseData old = call("ids_databus_query", "local", kv("lang", null, "1000"))
            .getParcelable("idsresponsedata");
        assertEquals("de", old.getIdsDataValues().get(0).getValue());
    }

    @Test
    public void entitiesUpdateWithoutTimeKeyThenQuery() {
        // An entities row keyed without a time key is stored and found again by the same keys.
        Map<String, String> keys = Collections.singletonMap("scenesType", "s1");
        IdsKvResponseData stored = call("ids_kv_local_update", "local", entities(keys, "quiet"))
            .getParcelable("idsresponsedata");
        // A retCode of 0 is what the tests take as a successful store.
        assertEquals(0, stored.getRetCode());
        IdsKvResponseData found = call("ids_kv_local_query", "local", entities(keys, null))
            .getParcelable("idsresponsedata");
        assertEquals("quiet", found.getIdsDataValues().get(0).getValue());
    }

    @Test
    public void switchStatusUpdateThenQuery() {
        SwitchStatus on = new SwitchStatus.Builder().source("settings").switchName("darkMode").status("on").build();
        StandardData update = new StandardData.Builder().caller("com.example.notes").requestId("r1")
            .dataEntity(Collections.singletonList(on)).build();
        // A successful standard update reports retCode 0 in its JSON reply.
        assertEquals(0, standard("ids_switchStatus_local_update", update).get("retCode").getAsInt());
        SwitchStatusOption option = new SwitchStatusOption.Builder().source("settings").switchName("darkMode").build();
        StandardData query = new StandardData.Builder().caller("com.example.notes").requestId("r2")
            .options(Collections.singletonList(option)).build();
        JsonObject found = standard("ids_switchStatus_local_query", query);
        // Walks responseList[0].dataList[0].status: the first matched option, then its first
        // switch record.
        assertEquals("on", found.getAsJsonArray("responseList").get(0).getAsJsonObject().getAsJsonArray("dataList")
            .get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void badRequestsComeBackAsErrorBundles() {
        // The core provider refuses a kv query without a calling uid; the facade answers with its status.
        Bundle refused = call("ids_kv_local_query", "local", kv("lang", null, null));
        // A refused request carries both an exception string and a response object whose retCode
        // holds the status.
        assertNotNull(refused.getString("idsexceptionparams"));
        IdsKvResponseData data = refused.getParcelable("idsresponsedata");
        assertEquals(IdsStatusCode.PARAM_INVALID.getCode(), data.getRetCode());
        // A standard request with nothing to update is refused under ids_standard_response, its
        // PARAM_INVALID mapped to the facade callers' code for it.
        StandardData empty = new StandardData.Builder().caller("com.example.notes").requestId("r3")
            .dataEntity(Collections.emptyList()).build();
        // The facade reports this refusal as -2 rather than as the core's PARAM_INVALID code.
        assertEquals(-2, standard("ids_switchStatus_local_update", empty).get("retCode").getAsInt());
        // A kv row for a table without a default encrypt mode is not stored: the insert fails.
        KvMainData origin = new KvMainData();
        origin.setDataType("t_entities_origin_datas");
        // Map.of gives an immutable map, so it is copied into a HashMap, the same way the entities
        // helper copies its keys.
        origin.setEntitiesKeys(new HashMap<>(Map.of("origin_id", "1", "domain", "notes")));
        // This goes through request directly, because the entities helper always uses the
        // t_entities_smart_manager data type.
        IdsKvResponseData failed = call("ids_kv_local_update", "local", request(origin, "v", "1000"))
            .getParcelable("idsresponsedata");
        assertEquals(IdsStatusCode.DATABASE_EXCEPTION.getCode(), failed.getRetCode());
    }
}
