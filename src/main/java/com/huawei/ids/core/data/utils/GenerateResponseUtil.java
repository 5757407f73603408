/*
 * Wraps response objects into AndroidParams by placing them in a Bundle under a fixed key per
 * response kind. A key-value response is stored as a Parcelable, a common response is first copied
 * into an IdsCommonResponseData Parcelable, and a standard response is serialized to a JSON
 * string. Every method rejects null input with an IdsException carrying PARAM_INVALID.
 */
package com.huawei.ids.core.data.utils;

import android.os.Bundle;

import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.entity.Entity;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseData;

/**
 * GenerateResponseUtil
 */
public class GenerateResponseUtil implements IGenerateResponseUtil {

    /**
     * for kv
     *
     * @param responseData call with response data
     * @return return Params
     */
    public static Params generateKvParams(IdsKvResponseData responseData) {
        if (responseData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "responseData is null");
        }

        Bundle bundle = new Bundle();
        // Receivers must read this exact key to recover the response.
        bundle.putParcelable("idsresponsedata", responseData);

        Params params = new AndroidParams(bundle);
        return params;
    }

    @Override
    public Params generateParams(CommonResponseData responseData) {
        if (responseData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "responseData is null");
        }

        Bundle bundle = new Bundle();
        // Only the status code and data values are copied into the Parcelable form.
        IdsCommonResponseData toAndroidData =
            new IdsCommonResponseData(responseData.getStatusCode(), responseData.getDataValues());
        bundle.putParcelable("idscommonresponsedata", toAndroidData);

        Params params = new AndroidParams(bundle);
        return params;
    }

    @Override
    public <T extends Entity> Params generateParams(IdsResponse<T> response) {
        if (response == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "responseData is null");
        }

        Bundle bundle = new Bundle();
        // Sent as a string, so the entity type T is not kept in the Bundle and readers must
        // deserialize to the type they expect.
        bundle.putString("ids_standard_response", GsonUtil.parseObjectToStr(response));

        Params params = new AndroidParams(bundle);
        return params;
    }
}
