/*
 * Wraps the shared response parser so callers get a String instead of a checked exception. The
 * singleton hands the OkHttp response and url on, and turns any IdsException into a logged error
 * and an empty result.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.core.cloud.unifiedaccess.ResponseParser;
import com.huawei.ids.core.sdk.IdsException;

import okhttp3.Response;

/**
 * Reads the business part of a unified access reply; an unusable reply gives "".
 */
public final class ParseResponse {
    private static final String TAG = "ParseResponse";

    private static final ParseResponse INSTANCE = new ParseResponse();

    private ParseResponse() {
    }

    public static ParseResponse getInstance() {
        return INSTANCE;
    }

    public String parseResponse(Response response, String url, String messageName) {
        try {
            return ResponseParser.getInstance().parseResponse(response, url);
        } catch (IdsException e) {
            // A parse failure and a reply whose business part is empty both come back as "", so
            // callers treat "" as no usable data.
            HiAILog.e(TAG, "parseResponse failed: " + e.getMessage());
            return "";
        }
    }
}
