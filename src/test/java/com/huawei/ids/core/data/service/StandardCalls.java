package com.huawei.ids.core.data.service;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.utils.GsonUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Sends a standard request as a client app does: the StandardData JSON under "ids_standard_request"
 * to the app's facade provider, and reads the IdsResponse JSON under "ids_standard_response".
 */
final class StandardCalls {
    static final int OK = 0;

    static final int PARAM_INVALID = -2;

    private static final Uri FACADE = Uri.parse("content://com.huawei.provider.hiaiengine");

    private StandardCalls() {
    }

    static JsonObject call(String method, StandardData<?, ?> data) {
        return callJson(method, GsonUtil.parseObjectToStr(data));
    }

    static JsonObject callJson(String method, String json) {
        Bundle extras = new Bundle();
        extras.putString("ids_standard_request", json);
        Bundle answer = RuntimeEnvironment.getApplication().getContentResolver().call(FACADE, method, null, extras);
        return JsonParser.parseString(answer.getString("ids_standard_response")).getAsJsonObject();
    }

    @SafeVarargs
    static <T> StandardData update(T... entities) {
        return new StandardData.Builder().caller("com.example.notes").requestId("r1")
            .dataEntity(Arrays.asList(entities)).build();
    }

    @SafeVarargs
    static <T> StandardData options(T... options) {
        return new StandardData.Builder().caller("com.example.notes").requestId("r2")
            .options(Arrays.asList(options)).build();
    }

    static int code(JsonObject response) {
        return response.get("retCode").getAsInt();
    }

    static JsonArray entries(JsonObject response) {
        return response.getAsJsonArray("responseList");
    }

    /** The data list of the i-th entry of the answer. */
    static JsonArray data(JsonObject response, int i) {
        return entries(response).get(i).getAsJsonObject().getAsJsonArray("dataList");
    }
}
