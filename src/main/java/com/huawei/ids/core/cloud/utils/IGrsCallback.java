package com.huawei.ids.core.cloud.utils;

/**
 * Result of an asynchronous GRS url lookup.
 */
public interface IGrsCallback {
    /**
     * onGrsResult
     *
     * @param status 0 on success, else the GRS error status
     * @param url the url found, null on failure
     */
    void onGrsResult(int status, String url);
}
