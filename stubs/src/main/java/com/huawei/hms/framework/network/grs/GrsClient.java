/*
 * Stand-in for the GRS (route lookup) SDK's GrsClient (outside code). The GRS route server can't
 * be reached here, so no route is known: lookups answer empty (or fail with NO_ROUTE), and the
 * callers fall back on the routes the app ships or has stored.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public class GrsClient {
    /** Status of a failed lookup: no route known for the service and key. */
    public static final int NO_ROUTE = -1;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        if (context == null || baseInfo == null) {
            throw new NullPointerException("context or baseInfo is null");
        }
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return "";
    }

    public void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        if (callBack != null) {
            callBack.onCallBackFail(NO_ROUTE);
        }
    }

    public void forceExpire() {
    }
}
