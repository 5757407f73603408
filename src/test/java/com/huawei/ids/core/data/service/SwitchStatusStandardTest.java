package com.huawei.ids.core.data.service;

import static com.huawei.ids.core.data.service.StandardCalls.OK;
import static com.huawei.ids.core.data.service.StandardCalls.PARAM_INVALID;
import static com.huawei.ids.core.data.service.StandardCalls.call;
import static com.huawei.ids.core.data.service.StandardCalls.code;
import static com.huawei.ids.core.data.service.StandardCalls.data;
import static com.huawei.ids.core.data.service.StandardCalls.entries;
import static com.huawei.ids.core.data.service.StandardCalls.options;
import static com.huawei.ids.core.data.service.StandardCalls.update;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.huawei.ids.core.sdk.standard.entity.SwitchStatus;
import com.huawei.ids.core.sdk.standard.option.SwitchStatusOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ids_switchStatus_local_update/query/delete through the facade provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchStatusStandardTest {
    private static SwitchStatus status(String source, String name, String value) {
        return new SwitchStatus.Builder().source(source).switchName(name).status(value).build();
    }

    private static SwitchStatusOption option(String source, String name) {
        return new SwitchStatusOption.Builder().source(source).switchName(name).build();
    }

    @Test
    public void switchesAreStoredChangedQueriedAndDeleted() {
        JsonObject stored = call("ids_switchStatus_local_update", update(status("settings", "darkMode", "on"),
            status("settings", "wifi", "off"), status("camera", "hdr", "on")));
        assertEquals(OK, code(stored));
        assertEquals(3, entries(stored).size());
        assertEquals(OK, code(call("ids_switchStatus_local_update", update(status("settings", "darkMode", "off")))));

        // A switch nobody stored adds no entry.
        JsonObject found = call("ids_switchStatus_local_query", options(option("settings", "darkMode"),
            option("camera", "nightMode"), option("camera", "hdr")));
        assertEquals(OK, code(found));
        assertEquals(2, entries(found).size());
        assertEquals("off", data(found, 0).get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("on", data(found, 1).get(0).getAsJsonObject().get("status").getAsString());

        assertEquals(OK, code(call("ids_switchStatus_local_delete", options(option("settings", "wifi")))));
        assertEquals(0, entries(call("ids_switchStatus_local_query", options(option("settings", "wifi")))).size());
        assertEquals(1, entries(call("ids_switchStatus_local_query", options(option("camera", "hdr")))).size());
    }

    @Test
    public void malformedSwitchRequestsAreRefused() {
        // An update entity without a status fails the whole request; an empty batch too.
        assertEquals(PARAM_INVALID, code(call("ids_switchStatus_local_update",
            update(status("settings", "bluetooth", "on"), status("settings", "nfc", null)))));
        assertEquals(PARAM_INVALID, code(call("ids_switchStatus_local_update", update())));
        // A query or delete option without a switch name gets its own PARAM_INVALID entry.
        JsonObject query = call("ids_switchStatus_local_query", options(option("settings", null)));
        assertEquals(PARAM_INVALID, code(query));
        assertEquals(PARAM_INVALID, entries(query).get(0).getAsJsonObject().get("retCode").getAsInt());
        assertEquals(PARAM_INVALID, code(call("ids_switchStatus_local_delete", options(option(null, "wifi")))));
    }
}
