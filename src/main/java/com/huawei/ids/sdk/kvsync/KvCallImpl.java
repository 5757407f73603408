/*
 * Turns a kv-sync builder into a provider request. The constructor copies the common data, values,
 * batch values and method from the builder. call() checks the basic info, rejects empty input,
 * packs an IdsKvCommonData into a Bundle, and adds a JSON copy of its batch values when present.
 * It then passes the Bundle to the inherited callProvider.
 */
package com.huawei.ids.sdk.kvsync;

import android.content.Context;
import android.os.Bundle;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.AbsCallImpl;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KvCallImpl extends AbsCallImpl {
    private static final String TAG = "KvCallImpl";
    private Map<String, Object> values;
    private List<Map<String, Object>> batchValues;

    public KvCallImpl(KvBaseBuilder builder) {
        if (builder != null) {
            this.idsCommonData = builder.getIdsCommonData();
            this.values = builder.getValues();
            this.batchValues = builder.getBatchValues();
            this.method = builder.getMethod();
        }
    }

    @Override
    public IdsCommonResponseData call(Context context) throws IdsException {
        Logger.info(TAG, "KvCallImpl call");
        checkBasicInfo(context);
        Logger.info(TAG, "RequestId:" + idsCommonData.getRequestId());
        // Every method except query-all needs input: the call fails only when the values map is
        // empty and the batch list also counts as empty, so either one with content is enough.
        if (!"ids_kvSync_local_queryAll".equals(this.method)
            && isValuesEmpty() && isBatchValuesEmpty()) {
            Logger.error(TAG, "input values is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input values is null or empty");
        }
        IdsKvCommonData data = new IdsKvCommonData.Builder().setIdsCommonData(idsCommonData)
                .setValues(values).setBatchValues(batchValues).build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("idskvcommondata", data);
        // The parcel does not carry batch values, so they travel as a separate JSON string under
        // their own bundle key.
        if (data.getBatchValues() != null) {
            bundle.putString("idskvcommonbatchvalue", GsonUtil.getGson().toJson(data.getBatchValues()));
        }
        return callProvider(context, bundle);
    }

    private boolean isValuesEmpty() {
        return values == null || values.isEmpty();
    }

    /**
     * Treats the whole batch as empty if the list is null or empty, or if any element is null or
     * an empty map; for example, [{k=v}, {}] counts as empty, so without a values map the request
     * is rejected.
     */
    private boolean isBatchValuesEmpty() {
        return batchValues == null || batchValues.isEmpty()
                || batchValues.stream().anyMatch(Objects::isNull)
                || batchValues.stream().anyMatch(Map::isEmpty);
    }
}
