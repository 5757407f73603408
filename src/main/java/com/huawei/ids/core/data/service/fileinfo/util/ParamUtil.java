/*
 * Converts between the generic Params form used by the service layer and the standard-API FileInfo
 * request and response types. parseParams reads a JSON string stored under one fixed key and
 * deserializes it with Gson into StandardData<FileInfo, FileInfoOption>. getResponseParam hands
 * the reverse direction to an IGenerateResponseUtil component.
 */
package com.huawei.ids.core.data.service.fileinfo.util;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;
import com.huawei.ids.core.sdk.standard.option.FileInfoOption;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 入参解析工具类
 *
 */
public class ParamUtil {
    private static final String TAG = "ParamUtil";

    /**
     * Key under which the whole request JSON must sit in Params.
     */
    private static final String IDS_STANDARD_REQUEST = "ids_standard_request";

    private ParamUtil() {
    }

    /**
     * IDSResponse<FileInfo>类型数据转换成Form格式
     *
     * @param response 入参response
     * @return 表单数据
     */
    public static Params getResponseParam(IdsResponse<FileInfo> response) {
        // The component is looked up on every call, so one must be registered before this is used.
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(response);
    }

    /**
     * 将请求入参解析为标准api StandardData
     *
     * @param params 请求的入参
     * @return 标准api StandardData 对象
     */
    public static StandardData<FileInfo, FileInfoOption> parseParams(Params params) throws IdsException {
        // A null Params, or one lacking the request key, is rejected before any parsing; a present
        // key holding malformed JSON is left to GsonUtil.
        if (params == null || !params.containsKey(IDS_STANDARD_REQUEST)) {
            Logger.error(TAG, "params is null or invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null or invalid");
        }
        String requestStr = params.getString(IDS_STANDARD_REQUEST);
        // The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson builds
        // FileInfo and FileInfoOption objects instead of generic maps; the cast itself is
        // unchecked.
        return (StandardData<FileInfo, FileInfoOption>) GsonUtil.parseStrToObject(requestStr,
                new TypeToken<StandardData<FileInfo, FileInfoOption>>() {
                }.getType());
    }
}
