/*
 * Contract for reading Packable values out of Params by key; implementations must supply the
 * single-value read.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.Packable;

import java.util.ArrayList;

/**
 * IParseParamsUtil
 */
public interface IParseParamsUtil {
    <T extends Packable> T getPackable(Params params, String key) throws IdsException;

    /**
     * The list read is optional to implement; without an override, every call throws IdsException
     * with PARAM_INVALID.
     */
    default <T extends Packable> ArrayList<T> getPackableArrayList(Params params, String key) throws IdsException {
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "should implement this method before use");
    }
}
