/*
 * Stand-in for the HMS instance-id SDK. No push service is reachable here, so no token is issued:
 * getToken fails as the SDK does when the push service is unavailable.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(907135000, "push service unavailable");
    }
}
