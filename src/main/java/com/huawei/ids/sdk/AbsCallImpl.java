/*
 * Base for calls that send a Bundle to the content provider at IdsSdk's CE authority and turn the
 * reply into an IdsCommonResponseData. A subclass implements call. checkBasicInfo checks that
 * idsCommonData and method are filled in. callProvider then uses the method field as the provider
 * method name. Each failure in callProvider reaches the caller as an IdsException: an invalid URI,
 * a provider error, a missing reply, or an exception serialized into the reply.
 */
package com.huawei.ids.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.utils.Logger;
import com.huawei.ids.sdk.utils.SecurityUtil;
import com.huawei.intelligence.utils.StringUtils;

/**
 * This class calls the provider and returns the response entity.
 *
 */
public abstract class AbsCallImpl {
    /**
     * The tag.
     */
    private static final String TAG = "AbsCallImpl";

    /**
     * The common calling data sent to the provider.
     */
    protected IdsCommonData idsCommonData;

    /**
     * The operator to be executed.
     */
    protected String method;

    /**
     * Implemented by each subclass to perform its request; BaseOperation.execute delegates to it
     * and logs the returned status.
     */
    public abstract IdsCommonResponseData call(Context context) throws IdsException;

    /**
     * Call provider.
     *
     * @param context  context
     * @param bundle   Bundle
     * @return IdsCommonResponseData
     * @throws IdsException IdsException
     */
    protected IdsCommonResponseData callProvider(Context context, Bundle bundle) throws IdsException {
        Logger.info(TAG, "call provider");
        // The URI is read on each call, so a change made through IdsSdk.setPackageName applies to
        // every later call.
        Uri uri = IdsSdk.getCeAuthority();
        // The URI is rejected before any cross-process call is made if SecurityUtil judges it
        // invalid for this context.
        if (!SecurityUtil.isUriValid(uri, context)) {
            Logger.error(TAG, "check url failed");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "check url failed");
        }
        Bundle resultBundle;
        try {
            // The method field is the provider method name, "local" is the arg string, and the
            // caller's bundle is sent as the extras.
            resultBundle = context.getContentResolver().call(
                uri, method, "local", bundle);
        } catch (IllegalArgumentException exception) {
            Logger.error(TAG, "IllegalArgumentException");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "IllegalArgumentException");
        } catch (BadParcelableException exception) {
            Logger.error(TAG, "BadParcelableException");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "BadParcelableException");
        }
        if (resultBundle == null) {
            Logger.error(TAG, "Ids Response bundle is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "Ids Response bundle is null");
        }
        // The class loader must be set before reading the parcelable, or the Bundle could not
        // unmarshal this SDK's IdsCommonResponseData class.
        resultBundle.setClassLoader(AbsCallImpl.this.getClass().getClassLoader());
        IdsCommonResponseData responseData = resultBundle.getParcelable("idscommonresponsedata");
        if (responseData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "Ids Response data is null");
        }
        // Even when response data is present, a non-blank JSON exception string in the reply takes
        // precedence: it is deserialized with Gson and thrown instead of returning the data.
        String exceptionString =
            resultBundle.getString("idsexceptionparams");
        if (!StringUtils.isBlank(exceptionString)) {
            IdsException idsException = GsonUtil.getGson().fromJson(
                exceptionString, IdsException.class);
            // If Gson yields null, as for the JSON literal null, the response data is returned as
            // if no exception had been sent.
            if (idsException != null) {
                throw idsException;
            }
        }
        return responseData;
    }

    /**
     * Check basic information.
     *
     * @param context context
     * @throws IdsException IdsException
     */
    protected void checkBasicInfo(Context context) throws IdsException {
        if (context == null) {
            Logger.error(TAG, "context is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "context is null");
        }
        // requestId, tableName, caller, packageName and method must all be non-empty; a null or
        // empty value in any of them fails with PARAM_INVALID.
        if (idsCommonData == null || TextUtils.isEmpty(idsCommonData.getRequestId())
            || TextUtils.isEmpty(idsCommonData.getTableName())
            || TextUtils.isEmpty(idsCommonData.getCaller())
            || TextUtils.isEmpty(idsCommonData.getPackageName())
            || TextUtils.isEmpty(method)) {
            Logger.error(TAG, "param invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "param invalid");
        }
    }

    /**
     * Sets the provider method name used by callProvider; it must be non-empty for checkBasicInfo
     * to pass.
     */
    protected void setMethod(String method) {
        this.method = method;
    }
}
