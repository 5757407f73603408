/*
 * Reports outcomes to a CoreCallback as strings. A status code becomes a ResponseMessage, GsonUtil
 * turns that into a string, and the string goes to onResult. The class cannot be instantiated; all
 * its helpers are static.
 */
package com.huawei.ids.core.data.dao.kv.cloud.callback;

import com.huawei.ids.core.data.dao.kv.cloud.bean.ResponseMessage;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;

public class CallBackUnity {
    private static final String TAG = "CallBackUnity";

    private CallBackUnity() {
    }

    /**
     * The callback gets the status before the IdsException with the same code is thrown. If the
     * callback is null, callbackWithStatusCode throws PARAM_INVALID first, so the given code and
     * msg never reach the caller.
     */
    public static void callbackAndThrowException(CoreCallback callback, IdsStatusCode code, String msg) throws IdsException {
        callbackWithStatusCode(callback, code);
        throw new IdsException(code, msg);
    }

    /**
     * A null callback raises PARAM_INVALID instead of dropping the result silently.
     */
    public static void callbackWithMessage(CoreCallback callback, String msg) throws IdsException {
        if (callback == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "callback is null");
        }
        callback.onResult(msg);
    }

    /**
     * The conversion runs as the argument expression, so a null status code throws before the
     * callback is checked for null.
     */
    public static void callbackWithStatusCode(CoreCallback callback, IdsStatusCode statusCode) throws IdsException {
        callbackWithMessage(callback, GsonUtil.parseObjectToStr(idsStatusCodeToResponseMsg(statusCode)));
    }

    /**
     * Copies the code and message of the status, so a status with code c and message m gives
     * retCode c and description m.
     */
    private static ResponseMessage idsStatusCodeToResponseMsg(IdsStatusCode statusCode) {
        if (statusCode == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "ids status code is null");
        }
        return new ResponseMessage(statusCode.getCode(), statusCode.getMessage());
    }

}
