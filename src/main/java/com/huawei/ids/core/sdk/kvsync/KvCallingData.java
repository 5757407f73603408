/*
 * Carries the request of a key-value sync call as a Packable object whose JSON keys are fixed by
 * Gson annotations rather than by field names. Caller, package, table, extension and request id
 * are all read through the nested common calling data, while values holds one map and batchValues
 * wraps a list of maps.
 */
package com.huawei.ids.core.sdk.kvsync;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * KvSync接口请求数据
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class KvCallingData implements Packable {
    /**
     * CommonCallingData object.
     */
    @SerializedName("mIdsCommonData")
    @Builder.Default
    private CommonCallingData callingData = new CommonCallingData();

    /**
     * 数据.
     */
    @SerializedName("mValues")
    private Map<String, Object> values;

    /**
     * BatchValues object.
     */
    @SerializedName("mBatchValues")
    private BatchValues batchValues;

    /**
     * 获取BatchValues.
     *
     * @return BatchValues object.
     */
    public BatchValues getBatchValues() {
        // The builder leaves this null unless batchValues is given.
        return batchValues;
    }

    /**
     * 获取调用方
     *
     * @return 调用方
     */
    public String getCaller() {
        // Delegates to the nested common data, so a null callingData set through the setter makes
        // this and the other delegating getters throw NullPointerException.
        return callingData.getCaller();
    }

    /**
     * 获取CommonCallingData.
     *
     * @return CommonCallingData object.
     */
    public CommonCallingData getCallingData() {
        // Returns the held instance itself, so changes made through it show up in every delegating
        // getter.
        return callingData;
    }

    /**
     * 获取Extension.
     *
     * @return Extension
     */
    public String getExtension() {
        // This class keeps no extension field of its own.
        return callingData.getExtension();
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return callingData.getPackageName();
    }

    /**
     * 获取RequestId.
     *
     * @return RequestId
     */
    public String getRequestId() {
        // The request id lives only in the common data.
        return callingData.getRequestId();
    }

    /**
     * 获取TableName
     *
     * @return TableName
     */
    public String getTableName() {
        return callingData.getTableName();
    }

    /**
     * 获取数据
     *
     * @return 数据
     */
    public Map<String, Object> getValues() {
        // Serialized under the key mValues; the builder leaves it null unless set.
        return values;
    }

    /**
     * BatchValues
     *
     */
    @Getter
    @Setter
    @AllArgsConstructor
    public static class BatchValues implements Packable {
        /**
         * Keeps the JSON key batchValues, so the outer mBatchValues key wraps an object holding
         * the list of maps.
         */
        @SerializedName("batchValues")
        private List<Map<String, Object>> batchValues;
    }
}
