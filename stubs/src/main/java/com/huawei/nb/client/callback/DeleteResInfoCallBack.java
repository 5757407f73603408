/*
 * Stand-in for the platform data service's delete callback.
 */
package com.huawei.nb.client.callback;

public interface DeleteResInfoCallBack {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
