package com.huawei.ids.sdk;

import android.content.Context;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.sdk.utils.Logger;

/**
 * This class calls various APIs based on user requirements.
 *
 */
public class BaseOperation {
    private static final String TAG = "BaseOperation";

    private AbsCallImpl callImpl;

    /**
     * The operation only delegates; all request data lives in callImpl.
     */
    public BaseOperation(AbsCallImpl callImpl) {
        this.callImpl = callImpl;
    }

    /**
     * Perform the operation.
     *
     * @param context context
     * @return IdsCommonResponseData
     * @throws IdsException IdsException
     */
    public IdsCommonResponseData execute(Context context) throws IdsException{
        // The status code is read without a check, so call must return a non-null response that
        // carries a status code.
        IdsCommonResponseData responseData = callImpl.call(context);
        Logger.info(TAG, "Ids Response retCode:%d, description:%s",
            responseData.getStatusCode().getCode(),
            responseData.getStatusCode().getMessage());
        return responseData;
    }

    protected void setCallImpl(AbsCallImpl callImpl) {
        this.callImpl = callImpl;
    }
}
