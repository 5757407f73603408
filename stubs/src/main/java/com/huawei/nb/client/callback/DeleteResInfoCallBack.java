package com.huawei.nb.client.callback;

/**
 * Stand-in for the platform data service's delete callback.
 */
public interface DeleteResInfoCallBack {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
