/*
 * Stand-in for the GRS (route lookup) SDK's callback (outside code).
 */
package com.huawei.hms.framework.network.grs;

public interface IQueryUrlCallBack {
    void onCallBackSuccess(String url);

    void onCallBackFail(int status);
}
