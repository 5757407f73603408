/*
 * Base for controllers whose whole request is a JSON string under "ids_standard_request". No keys
 * are listed for cross-platform conversion. Pre-processing only checks that this key exists, and
 * logging parses the string to report the caller and request id.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 标准接口参数
 *
 */
public abstract class AbsStandardRequestController extends AbsController {
    private static final String TAG = "AbsStandardRequestController";

    @Override
    public List<String> getResponseBundleInfo() {
        return Collections.emptyList();
    }

    @Override
    Map<String, Class> getRequestBundleInfo() {
        return Collections.emptyMap();
    }

    @Override
    void preProcessParam(Params bundle, String develop) {
        // dataHandle calls this before checkLoggingParam, so a missing key fails here with
        // PARAM_INVALID instead of reaching the JSON parse.
        if (bundle == null || !bundle.containsKey("ids_standard_request")) {
            Logger.error(TAG, "params is null or invalid");
            final String msg = "params is null or invalid";
            throw new IdsException(IdsStatusCode.PARAM_INVALID, msg);
        }
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        // The string is parsed only for the log line; the parsed object is not stored back in the
        // bundle.
        String value = bundle.getString("ids_standard_request");
        StandardData standardData = GsonUtil.parseStrToObject(value, StandardData.class);
        Logger.info(TAG, "caller:%s,requestId:%s",
            standardData.getCaller(),
            standardData.getRequestId());
    }
}
