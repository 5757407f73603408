/*
 * Turns an authority builder's package-to-value map, common data and method name into a provider
 * call. The constructor copies these from the builder, and call() checks the basic info, wraps
 * them in a parcelable AuthorityRequest under AUTHORITY_REQUEST in a Bundle, and returns
 * callProvider's response.
 */
package com.huawei.ids.sdk.authority;

import android.content.Context;
import android.os.Bundle;

import com.huawei.ids.sdk.AbsCallImpl;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.Map;

/**
 * 权限管理接口调用实现类
 */
public class AuthorityCallImpl extends AbsCallImpl {
    private static final String TAG = "AuthorityCallImpl";

    public static final String AUTHORITY_REQUEST = "authorityRequest";

    private Map<String, Integer> authority;

    public AuthorityCallImpl(AuthorityRequest.AuthorityBaseBuilder builder) {
        // This is the builder's own map instance, not a copy, so edits made to the builder after
        // build() show up here.
        authority = builder.getAuthority();
        idsCommonData = builder.getIdsCommonData();
        method = builder.getMethod();
    }

    @Override
    public IdsCommonResponseData call(Context context) {
        Logger.info(TAG, "AuthorityCallImpl call");
        checkBasicInfo(context);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AUTHORITY_REQUEST, new AuthorityRequest(idsCommonData, authority));
        return callProvider(context, bundle);
    }


}
