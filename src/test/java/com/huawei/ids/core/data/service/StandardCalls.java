package com.huawei.ids.core.data.service;

import static org.junit.Assert.assertThrows;

import android.app.ActivityManager;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.utils.GsonUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Sends a standard request as a client app does: the StandardData JSON under "ids_standard_request"
 * to the app's CE data provider, and reads the IdsResponse JSON under "ids_standard_response".
 */
final class StandardCalls {
    static final int OK = 0;

    static final int PARAM_INVALID = -1;

    private static final Uri PROVIDER = Uri.parse("content://com.huawei.hiai.provider.idsCeProvider");

    private StandardCalls() {
    }

    static JsonObject call(String method, StandardData<?, ?> data) {
        Bundle extras = new Bundle();
        extras.putString("ids_standard_request", GsonUtil.parseObjectToStr(data));
        Application app = RuntimeEnvironment.getApplication();
        // The facade providers start IdsCore with the app; the call is kept so this helper stands alone.
        IdsCore.getInstance().init(app);
        // The caller is this app's own running process (the permission check looks it up by pid).
        app.getSystemService(ActivityManager.class);
        Bundle answer = app.getContentResolver().call(PROVIDER, method, null, extras);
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

    /** The status code of the IdsException with which the provider refuses a whole request. */
    static int refusal(String method, StandardData<?, ?> data) {
        return assertThrows(IdsException.class, () -> call(method, data)).getStatusCode().getCode();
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
