/*
 * Wraps one lazily built OkHttp client for JSON posts and plain GETs. post and postContainsMap
 * return the body text or null, while executeRequest hands the open OkHttp response, wrapped in
 * the HMS Response type, to the caller. All requests share the client until resetOkHttpClient
 * drops it, after which getHttpClient builds a new one.
 */
package com.huawei.hiai.utils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP calls of the engine (cloud strategy posts and file downloads) on one shared OkHttp client.
 */
public class UrlUtil2 {
    private static final String TAG = "UrlUtil2";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static OkHttpClient httpClient;

    private UrlUtil2() {
    }

    /**
     * Synchronized so that concurrent first calls build only one client; it waits up to 10 seconds
     * to connect and 30 seconds for each read.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        }
        return httpClient;
    }

    /**
     * Drops the client, so the next call builds a new one with fresh connections.
     */
    public static synchronized void resetOkHttpClient() {
        httpClient = null;
    }

    public static boolean isValidUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }

    public static String post(String url, String params) throws IOException {
        return postContainsMap(url, params, null);
    }

    /**
     * Posts params as JSON with the given headers and returns the body; a failed status gives null.
     */
    public static String postContainsMap(String url, String params, Map<String, String> headMap) throws IOException {
        // Bad input returns null without sending a request, the same result as a failed status;
        // only network errors throw.
        if (!isValidUrl(url) || params == null) {
            HiAILog.e(TAG, "post, invalid url or params");
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(params, JSON_TYPE));
        if (headMap != null) {
            // header replaces any earlier value of the same name, so each key in the map sends one
            // value.
            headMap.forEach(builder::header);
        }
        // try-with-resources closes the response on every path, including after the body is read.
        try (okhttp3.Response response = getHttpClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                HiAILog.e(TAG, "post failed, code " + response.code());
                return null;
            }
            return response.body().string();
        }
    }

    /**
     * GETs url with the given headers; the caller reads and closes the response.
     */
    public static Optional<Response> executeRequest(String url, Map<String, String> headers)
        throws IOException {
        if (!isValidUrl(url)) {
            return Optional.empty();
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            headers.forEach(builder::header);
        }
        okhttp3.Response response = getHttpClient().newCall(builder.build()).execute();
        ResponseBody body = response.body() == null ? null : new ResponseBody(response.body());
        return Optional.of(new Response<>(response, body));
    }
}
