/*
 * Sends a key-value request to a content provider through ContentResolver.call and turns the reply
 * into an IdsKvResponseData. constructBundle packs the builder-set fields into the extras Bundle,
 * and getUri picks the target authority from the data type in kvMainData. call then makes the
 * request. It returns empty on local failures and throws IdsException when the reply has no
 * response data or carries serialized exception parameters.
 */
package com.huawei.ids.sdk.kv;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.IdsSdk;
import com.huawei.ids.sdk.utils.Logger;
import com.huawei.ids.sdk.utils.SecurityUtil;
import com.huawei.intelligence.utils.StringUtils;

import lombok.Builder;

import java.util.Optional;

/**
 * KV接口调用实现类
 *
 */
public class InterfaceCallImpl {
    private static final String TAG = "InterfaceCallImpl";
    private IdsKvEntitiesMetadata idsEntitiesMetadata;
    private KvMainData kvMainData;
    private KvControls kvControls;
    /**
     * Binder passed to the provider in the extras under idsrequestcallback.
     */
    private IDataServiceCallback.Stub callback;
    private String method;
    private String args;

    @Builder
    InterfaceCallImpl(IdsKvEntitiesMetadata idsEntitiesMetadata,
                      KvMainData kvMainData, KvControls kvControls,
                      IDataServiceCallback.Stub callback,
                      String method, String args) {
        this.idsEntitiesMetadata = idsEntitiesMetadata;
        this.kvMainData = kvMainData;
        this.kvControls = kvControls;
        this.callback = callback;
        this.method = method;
        this.args = args;
    }

    /**
     * Builds the extras for call. idsEntitiesMetadata and kvMainData are dereferenced without
     * checks, so both must be non-null by the time call runs.
     */
    private Bundle constructBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsentitiesmetadata", idsEntitiesMetadata);
        if (idsEntitiesMetadata.getCallingPackage() != null) {
            bundle.putString("idsparamcallingpackage", idsEntitiesMetadata.getCallingPackage());
        }
        // kvMainData and kvControls travel together in one KvRequestData under the idsrequestdata
        // key.
        KvRequestData kvRequestData = new KvRequestData();
        kvRequestData.setKvMainData(kvMainData);
        kvRequestData.setKvControls(kvControls);
        bundle.putParcelable("idsrequestdata", kvRequestData);
        if (kvMainData.getPublicDataNameSpaces() != null && !kvMainData.getPublicDataNameSpaces().isEmpty()) {
            // 设置此参数，表示按命名空间读写公域数据
            bundle.putParcelableArrayList("idspublicquerydata", kvMainData.getPublicDataNameSpaces());
        }
        bundle.putBinder("idsrequestcallback", callback);
        return bundle;
    }

    /**
     * Maps the five listed data types to IdsSdk.getDeAuthority and every other type to
     * IdsSdk.getCeAuthority. For example, t_entities_origin_datas goes to the former and any
     * unlisted name to the latter. A null dataType throws NullPointerException from the string
     * switch.
     */
    private Uri getUri(String dataType) {
        switch (dataType) {
            case "t_entities_res_datas":
                return IdsSdk.getDeAuthority();
            case "t_entities_origin_datas":
                return IdsSdk.getDeAuthority();
            case "t_entities_res_coop_reg":
                return IdsSdk.getDeAuthority();
            case "t_entities_coop_support_mobile_download":
                return IdsSdk.getDeAuthority();
            case "t_entities_support_mobile_download":
                return IdsSdk.getDeAuthority();
            default:
                return IdsSdk.getCeAuthority();
        }
    }

    /**
     * KV通道调用，接口具体实现
     *
     * @param context
     * @return {@link Optional<IdsKvResponseData>}
     */
    public Optional<IdsKvResponseData> call(Context context) {
        Logger.info(TAG, "DataServiceKvOperation call");
        if (context == null) {
            Logger.error(TAG, "context is null");
            return Optional.empty();
        }
        Uri idsUri;
        idsUri = getUri(kvMainData.getDataType());
        // The URI is checked before any provider call, and a rejected URI yields an empty result
        // rather than an exception.
        if (!SecurityUtil.isUriValid(idsUri, context)) {
            return Optional.empty();
        }
        Bundle idsResponseBundle;
        // Only IllegalArgumentException is caught and mapped to empty; other runtime exceptions
        // from the provider call propagate to the caller.
        try {
            idsResponseBundle = context.getContentResolver().call(idsUri, method, args, constructBundle());
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "InterfaceCallImpl call:IllegalArgumentException");
            return Optional.empty();
        }
        if (idsResponseBundle == null) {
            Logger.error(TAG, "Ids Response bundle is null");
            return Optional.empty();
        }
        // Without this class loader, getParcelable could not resolve the SDK's own Parcelable
        // classes when unmarshalling the reply.
        idsResponseBundle.setClassLoader(getClass().getClassLoader());
        IdsKvResponseData idsResponseData = idsResponseBundle.getParcelable("idsresponsedata");
        // Missing response data is checked first, so a reply without idsresponsedata throws
        // PARAM_INVALID even if it also carries exception parameters.
        if (idsResponseData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID,
                      "Ids Response data is null");
        }
        String exceptionParams = idsResponseBundle.getString("idsexceptionparams");
        // Non-blank idsexceptionparams is parsed as JSON into an IdsException and thrown. If Gson
        // yields null, the response data is returned normally.
        if (!StringUtils.isBlank(exceptionParams)) {
            IdsException exception = GsonUtil.getGson().fromJson(exceptionParams, IdsException.class);
            if (exception != null) {
                throw exception;
            }
        }
        return Optional.of(idsResponseData);
    }

    public IDataServiceCallback.Stub getCallback() {
        return callback;
    }

    public IdsKvEntitiesMetadata getIdsEntitiesMetadata() {
        return idsEntitiesMetadata;
    }

    public KvControls getKvControls() {
        return kvControls;
    }

    public KvMainData getKvMainData() {
        return kvMainData;
    }
}
