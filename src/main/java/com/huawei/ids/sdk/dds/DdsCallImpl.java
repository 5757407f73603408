/*
 * Carries a DDS builder's common data, values map, method and store id into a provider call. The
 * constructor copies these from the builder and leaves them all null when the builder is null.
 * call() checks the basic info, requires a non-blank store id, packs everything into an
 * IdsDdsCommonData placed in a Bundle under idsddscommondata, and returns callProvider's response.
 */
package com.huawei.ids.sdk.dds;

import android.content.Context;
import android.os.Bundle;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.AbsCallImpl;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.utils.Logger;
import com.huawei.intelligence.utils.StringUtils;

import java.util.Map;

/**
 * DDS数据请求实现类
 */
public class DdsCallImpl extends AbsCallImpl {
    private static final String TAG = "DdsCallImpl";

    private Map<String, Object> values;

    private String storeId;

    public DdsCallImpl(DdsBaseBuilder builder) {
        if (builder != null) {
            idsCommonData = builder.getIdsCommonData();
            values = builder.getValues();
            method = builder.getMethod();
            storeId = builder.getStoreId();
        }
    }

    @Override
    public IdsCommonResponseData call(Context context) throws IdsException {
        Logger.info(TAG, "DdsCallImpl call");
        checkBasicInfo(context);
        // The store id is checked only here, after checkBasicInfo, so a builder that never got
        // setStoreId still builds but fails with PARAM_INVALID when called.
        if (StringUtils.isBlank(storeId)) {
            Logger.error(TAG, "storeId is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "storeId is null or empty");
        }

        Logger.info(TAG, "RequestId:" + idsCommonData.getRequestId());
        IdsDdsCommonData idsdata =
            new IdsDdsCommonData.Builder().setIdsCommonData(idsCommonData).setValues(values)
                .setStoreId(storeId).build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsddscommondata", idsdata);
        return callProvider(context, bundle);
    }


}
