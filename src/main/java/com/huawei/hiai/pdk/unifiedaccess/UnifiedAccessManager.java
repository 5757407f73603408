/*
 * Builds and sends POSTs to the unified access server. grsAccessUrl and getPkiAccessTokenSync
 * delegate to the core manager held in access, and turn its IdsException into a logged error and
 * an empty Optional. getPkiAccessResponseSync resolves the base url first and then sends the
 * message through the static OkHttp client that all instances share. It does not fetch a token
 * itself, so any token must already be among accessInfo's headers.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.core.cloud.unifiedaccess.AuthTokenInfo;
import com.huawei.ids.core.sdk.IdsException;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The engine's client of the unified access server: the server's url from GRS, the access token, and
 * the POST of a message. Routing and tokens hand on to the data service's unified access manager.
 */
public class UnifiedAccessManager {
    private static final String TAG = "UnifiedAccessManager";

    /**
     * One client is shared by every instance, so the connections it pools are reused across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final com.huawei.ids.core.cloud.unifiedaccess.UnifiedAccessManager access =
        new com.huawei.ids.core.cloud.unifiedaccess.UnifiedAccessManager();

    public UnifiedAccessManager(Context context) {
    }

    public Optional<String> grsAccessUrl(String grsServiceKey) {
        try {
            // A null url from the core manager also becomes an empty Optional, so callers handle a
            // single "no url" case.
            return Optional.ofNullable(access.getAccessUrl(grsServiceKey));
        } catch (IdsException e) {
            HiAILog.e(TAG, "grsAccessUrl failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    public Optional<AuthTokenInfo> getPkiAccessTokenSync(AccessInfo accessInfo) {
        try {
            // Copies each field by its string key from this package's AccessInfo into the core
            // builder, so the keys here must match the ones callers store.
            return Optional.ofNullable(access.getTokenInfo(com.huawei.ids.core.cloud.unifiedaccess.AccessInfo.builder()
                .deviceId(accessInfo.get("deviceId")).sender(accessInfo.get("sender"))
                .locate(accessInfo.get("locate")).appVersion(accessInfo.get("appVersion"))
                .appName(accessInfo.get("appName")).deviceCategory(accessInfo.get("deviceCategory"))
                .grsServiceKey(accessInfo.get("grsServiceKey")).ak(accessInfo.get("ak")).sk(accessInfo.get("sk"))
                .build()));
        } catch (IdsException e) {
            HiAILog.e(TAG, "getPkiAccessTokenSync failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    public Optional<Response> getPkiAccessResponseSync(AccessInfo accessInfo, RequestBody requestBody)
        throws IOException {
        // Without a base url no request is made and the result is empty rather than an exception.
        Optional<String> accessUrl = grsAccessUrl(accessInfo.get("grsServiceKey"));
        if (!accessUrl.isPresent()) {
            return Optional.empty();
        }
        // Each request gets a fresh random sessionId header, and set replaces any sessionId
        // already present in accessInfo's headers.
        Headers headers = Headers.of(accessInfo.toHeaders()).newBuilder()
            .set("sessionId", UUID.randomUUID().toString()).build();
        // The full address is the resolved base with the path stored under "url" appended
        // directly, with no separator added.
        Request request = new Request.Builder().url(accessUrl.get() + accessInfo.get("url"))
            .headers(headers).post(requestBody).build();
        // execute blocks the calling thread and reports network failures as IOException. The
        // caller owns the returned Response and must close it.
        return Optional.of(CLIENT.newCall(request).execute());
    }
}
