/*
 * Contract for turning a common or a standard entity response into Params; GenerateResponseUtil
 * implements both overloads, each rejecting null input.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.entity.Entity;

/**
 * IGenerateResponseUtil
 */
public interface IGenerateResponseUtil {
    Params generateParams(CommonResponseData responseData);

    <T extends Entity> Params generateParams(IdsResponse<T> responseData);
}
