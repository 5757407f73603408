/*
 * Maps SDK status codes to the codes the service reports when the two sides use different numbers
 * for the same meaning. Lookup first tries an exact key match, then a match on the numeric code
 * alone, and otherwise hands the status back unchanged.
 */
package com.huawei.ids.adapter;

import com.huawei.ids.core.sdk.IdsStatusCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 由于sdk和服务对rom上同时包含相同状态码含义而状态码不同的情况作映射
 *
 */
public class StatusCodeMapper {
    /**
     * Built once by double-brace initialization, an anonymous HashMap subclass; keys are SDK
     * constants and values are new IdsStatusCode objects carrying the service's number and text.
     */
    private static final Map<IdsStatusCode, IdsStatusCode> IDS_STATUS_CODE_MAPPER = new HashMap<IdsStatusCode, IdsStatusCode>() {
        {
            put(IdsStatusCode.SUCCEED, new IdsStatusCode(0, "ok"));
            put(IdsStatusCode.PARAM_INVALID, new IdsStatusCode(-2, "the params is invalid"));
            put(IdsStatusCode.DATABASE_EXCEPTION, new IdsStatusCode(-6, "database exception"));
            put(IdsStatusCode.NOT_SUPPORT_OPERATION, new IdsStatusCode(-5, "not supported operate"));
            put(IdsStatusCode.DATA_TTL_EXPIRED, new IdsStatusCode(-4, "the data is old"));
            put(IdsStatusCode.ENCRYPTION_EXCEPTION, new IdsStatusCode(-7, "encryption or decryption exception"));
            put(IdsStatusCode.NO_NETWORK_EXCEPTION, new IdsStatusCode(-9, "there is no network"));
            put(IdsStatusCode.ACCESS_SERVER_ERROR, new IdsStatusCode(-10, "there is no network"));
            put(IdsStatusCode.RESULT_EXCEED_MAX_NUM, new IdsStatusCode(-11, "exceed maximum reponses nums"));
            put(IdsStatusCode.PERMISSION_CHECK_ERROR, new IdsStatusCode(-13, "the permission check failed or error"));
            put(IdsStatusCode.SYNC_NEGOTIATE_ERROR, new IdsStatusCode(-14, "kv sync negotiate error"));
            put(IdsStatusCode.SYNC_NEGOTIATE_CLOUD_ERROR, new IdsStatusCode(-15, "kv sync negotiate get response is error"));
            put(IdsStatusCode.SYNC_UPLOAD_ERROR, new IdsStatusCode(-16, "kv sync upload error"));
            put(IdsStatusCode.SYNC_UPLOAD_CLOUD_ERROR, new IdsStatusCode(-17, "kv sync upload get response is error"));
            put(IdsStatusCode.SYNC_UID_INVALID, new IdsStatusCode(-18, "kv sync get uid invalid"));
            put(IdsStatusCode.SYNC_LOCAL_PROPERTY_ERROR, new IdsStatusCode(-19, "kv sync get property error"));
            put(IdsStatusCode.SYNC_LOCAL_PROPERTY_SIZE_MISMATCH, new IdsStatusCode(-20, "kv sync get property size mismatch"));
            put(IdsStatusCode.SYNC_EMPTY_ITEM, new IdsStatusCode(-21, "kv sync with empty item"));
            put(IdsStatusCode.SYNC_FREQUENCY_LIMIT, new IdsStatusCode(-22, "kv sync exceed frequency limit"));
            put(IdsStatusCode.PUBLIC_QUERY_FREQUENCY_LIMIT, new IdsStatusCode(-35, "public query exceed frequency limit"));
        }
    };

    /**
     * sdk状态码转换为对应的org状态码
     *
     * @param sdkStatus 用户sdk错误码
     * @return 服务错误码
     */
    public static IdsStatusCode convertIdsStatusCode(IdsStatusCode sdkStatus) {
        // A null status is treated as invalid parameters and gets a new object with code -2, the
        // same code as the PARAM_INVALID mapping.
        if (sdkStatus == null) {
            return new IdsStatusCode(-2, "the params is invalid");
        }
        // Exact lookup depends on how IdsStatusCode defines equality; a hit returns the shared
        // mapped instance held in the map.
        if (IDS_STATUS_CODE_MAPPER.containsKey(sdkStatus)) {
            return IDS_STATUS_CODE_MAPPER.get(sdkStatus);
        } else {
            // Fallback for statuses not found as keys: compares only the numeric code with each
            // key, and on a match takes the mapped code but keeps the caller's message; if several
            // keys had the same code, HashMap iteration order decides which one wins.
            for (Map.Entry<IdsStatusCode, IdsStatusCode> e : IDS_STATUS_CODE_MAPPER.entrySet()) {
                if (e.getKey().getCode() == sdkStatus.getCode()) {
                    return new IdsStatusCode(e.getValue().getCode(), sdkStatus.getMessage());
                }
            }
        }
        // Codes with no mapping pass through unchanged, so this method never returns null.
        return sdkStatus;
    }
}
