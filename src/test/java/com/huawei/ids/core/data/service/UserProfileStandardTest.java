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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.ids.core.sdk.standard.option.UserProfileOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * ids_userprofile_local_update/query/override/delete through the facade provider, on the data ids of
 * ids/datastructure/standard_user_profile_config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileStandardTest {
    private static UserProfile.Builder profile(String dataId) {
        return new UserProfile.Builder().dataId(dataId).udid("phone-1").uid("user-1");
    }

    private static UserProfileOption option(String dataId, Map<String, String> dimensions) {
        return new UserProfileOption.Builder().dataId(dataId).dimensionSchema(dimensions).udid("phone-1")
            .uid("user-1").build();
    }

    /** The profiles of the first answer entry as "dimensions=value", sorted. */
    private static String profiles(JsonObject response) {
        JsonArray list = data(response, 0);
        Map<String, String> result = new TreeMap<>();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            result.put(new TreeMap<>(item.getAsJsonObject("dimensionSchema").asMap()).toString(),
                item.get("value").getAsString());
        }
        return result.toString();
    }

    private static JsonObject query(String dataId, Map<String, String> dimensions) {
        return call("ids_userprofile_local_query", options(option(dataId, dimensions)));
    }

    @Test
    public void profilesAreStoredMergedQueriedOverriddenAndDeleted() {
        JsonObject stored = call("ids_userprofile_local_update", update(
            profile("appUsageCount").addTime("7").value("12").build(),
            profile("appUsageCount").addTime("30").value("40").build(),
            profile("favoriteCategory").addLearningKey("music").value("3").build(),
            profile("userGender").value("female").build()));
        assertEquals(OK, code(stored));
        assertEquals(4, entries(stored).size());
        assertEquals(OK, code(call("ids_userprofile_local_update",
            update(profile("appUsageCount").addTime("7").value("15").build()))));

        assertEquals("{{\"time\":\"30\"}=40, {\"time\":\"7\"}=15}", profiles(query("appUsageCount", null)));
        assertEquals("{{\"time\":\"7\"}=15}", profiles(query("appUsageCount", Collections.singletonMap("time", "7"))));
        assertEquals("{{}=female}", profiles(query("userGender", null)));
        assertEquals("{{\"learningKey\":\"music\"}=3}", profiles(query("favoriteCategory", null)));

        assertEquals(OK, code(call("ids_userprofile_local_override", update(
            profile("appLaunchCount").addLearningKey("maps").addTime("7").value("5").build(),
            profile("appLaunchCount").addLearningKey("camera").addTime("1").value("2").build()))));
        assertEquals("{{\"learningKey\":\"camera\", \"time\":\"1\"}=2, {\"learningKey\":\"maps\", \"time\":\"7\"}=5}",
            profiles(query("appLaunchCount", null)));

        // Deleting one label keeps the others; deleting without dimensions removes the profile.
        assertEquals(OK, code(call("ids_userprofile_local_delete",
            options(option("appUsageCount", Collections.singletonMap("time", "7"))))));
        assertEquals("{{\"time\":\"30\"}=40}", profiles(query("appUsageCount", null)));
        assertEquals(OK, code(call("ids_userprofile_local_delete", options(option("favoriteCategory", null)))));
        assertEquals(0, data(query("favoriteCategory", null), 0).size());
    }

    @Test
    public void malformedProfilesAreRefused() {
        // 5 is no recent-day slot, and the schema id must match the data id's config.
        assertEquals(PARAM_INVALID, code(call("ids_userprofile_local_update",
            update(profile("appUsageCount").addTime("5").value("1").build()))));
        assertEquals(PARAM_INVALID, code(call("ids_userprofile_local_update",
            update(profile("userGender").schemaId("appUsageCount_v1").value("male").build()))));
        // An override must keep to one (udid, uid, dataId).
        JsonObject override = call("ids_userprofile_local_override", update(
            profile("activeWeekDay").addTime("1").value("true").build(),
            profile("appUsageCount").addTime("1").value("2").build()));
        assertEquals(PARAM_INVALID, entries(override).get(0).getAsJsonObject().get("retCode").getAsInt());
        assertEquals(0, data(query("activeWeekDay", null), 0).size());
    }
}
