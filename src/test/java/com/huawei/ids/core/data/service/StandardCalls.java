/*
 * Sends standard requests to the facade provider and unpacks its answers for the data service
 * tests. send makes sure the core provider exists before calling the facade, call parses
 * ids_standard_response, and refusal also asserts that an exception came alongside. update and
 * options build StandardData for entity and option lists, and code, entries and data pick fields
 * out of the parsed answer.
 */
package com.huawei.ids.core.data.service;

import static org.junit.Assert.assertNotNull;

import android.app.ActivityManager;
import android.app.Application;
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
 * to the facade provider the app declares, and reads the IdsResponse JSON under "ids_standard_response".
 */
final class StandardCalls {
    /**
     * retCode of a request that succeeds.
     */
    static final int OK = 0;

    /** The core's PARAM_INVALID (-1), as the facade maps it for its callers. */
    static final int PARAM_INVALID = -2;

    /**
     * The facade provider that every standard method goes to.
     */
    private static final Uri PROVIDER = Uri.parse("content://com.huawei.provider.hiaiengine");

    private StandardCalls() {
    }

    private static Bundle send(String method, StandardData<?, ?> data) {
        Bundle extras = new Bundle();
        // The request travels as JSON text, not as a parcelable.
        extras.putString("ids_standard_request", GsonUtil.parseObjectToStr(data));
        Application app = RuntimeEnvironment.getApplication();
        // A device creates all the app's providers at process start; Robolectric creates each on first
        // use, and the facade finds the standard controllers only once the core provider has registered them.
        app.getContentResolver().acquireContentProviderClient("com.huawei.hiai.provider.idsCeProvider").close();
        // The caller is this app's own running process (the permission check looks it up by pid).
        app.getSystemService(ActivityManager.class);
        // The arg is null; the method name alone selects the operation.
        return app.getContentResolver().call(PROVIDER, method, null, extras);
    }

    private static JsonObject response(Bundle answer) {
        // Throws if the answer has no ids_standard_response string.
        return JsonParser.parseString(answer.getString("ids_standard_response")).getAsJsonObject();
    }

    static JsonObject call(String method, StandardData<?, ?> data) {
        return response(send(method, data));
    }

    @SafeVarargs
    static <T> StandardData update(T... entities) {
        // Caller and request id are fixed; entity lists go in dataEntity.
        return new StandardData.Builder().caller("com.example.notes").requestId("r1")
            .dataEntity(Arrays.asList(entities)).build();
    }

    @SafeVarargs
    static <T> StandardData options(T... options) {
        // Option lists go in options under request id r2.
        return new StandardData.Builder().caller("com.example.notes").requestId("r2")
            .options(Arrays.asList(options)).build();
    }

    /**
     * The status code with which the whole request is refused: the core throws an IdsException,
     * which the facade answers with the exception beside an error response.
     */
    static int refusal(String method, StandardData<?, ?> data) {
        Bundle answer = send(method, data);
        // A refusal carries idsexceptionparams, which a plain error answer does not.
        assertNotNull(answer.getString("idsexceptionparams"));
        return code(response(answer));
    }

    static int code(JsonObject response) {
        // retCode of the whole answer, OK on success.
        return response.get("retCode").getAsInt();
    }

    static JsonArray entries(JsonObject response) {
        return response.getAsJsonArray("responseList");
    }

    /** The data list of the i-th entry of the answer. */
    static JsonArray data(JsonObject response, int i) {
        // Throws if the answer has fewer than i + 1 entries.
        return entries(response).get(i).getAsJsonObject().getAsJsonArray("dataList");
    }
}
