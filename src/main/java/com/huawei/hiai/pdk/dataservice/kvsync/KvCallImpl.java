/*
 * Turns a KV builder's common data, values, batch values and method into one provider call. call()
 * checks basic info and input, packs everything into an IdsKvCommonData parcel inside a Bundle,
 * and hands it to callProvider.
 */
package com.huawei.hiai.pdk.dataservice.kvsync;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsKvCommonData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvCallImpl extends AbsCallImpl {
    private static final String TAG = "KvCallImpl";

    private Map<String, Object> mValues;

    private List<Map<String, Object>> mBatchValues;

    /**
     * Copies the builder's fields once. A null builder leaves mValues and mBatchValues null.
     */
    public KvCallImpl(KvBaseBuilder builder) {
        if (builder != null) {
            mIdsCommonData = builder.getIdsCommonData();
            mValues = builder.getValues();
            mBatchValues = builder.getBatchValues();
            mMethod = builder.getMethod();
        }
    }

    /**
     * True when the list is null or empty or any entry is an empty map; for example, [{k=1}, {}]
     * counts as empty.
     */
    private boolean isBatchValuesEmpty() {
        return mBatchValues == null || mBatchValues.isEmpty()
            || mBatchValues.stream().anyMatch(Map::isEmpty)
            || mBatchValues.stream().anyMatch(Map::isEmpty);
    }

    private boolean isValuesEmpty() {
        return mValues == null || mValues.isEmpty();
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        HiAILog.i(TAG, "KvCallImpl call");
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        HiAILog.i(TAG, "RequestId:" + mIdsCommonData.getRequestId());
        // Rejected only when both inputs are empty, so a non-empty values map lets a batch with
        // empty entries through.
        if (isValuesEmpty() && isBatchValuesEmpty()) {
            HiAILog.e(TAG, "input values is null or empty");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        IdsKvCommonData idsKvCommonData = new IdsKvCommonData.Builder()
            .setIdsCommonData(mIdsCommonData)
            .setValues(mValues)
            .setBatchValues(mBatchValues)
            .build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("idskvcommondata", idsKvCommonData);
        // When present, the batch list is sent twice: inside the parcel and as a Gson JSON string
        // under its own key.
        if (idsKvCommonData.getBatchValues() != null) {
            bundle.putString("idskvcommonbatchvalue",
                GsonUtil.getGson().toJson(idsKvCommonData.getBatchValues()));
        }
        return callProvider(context, bundle);
    }
}
