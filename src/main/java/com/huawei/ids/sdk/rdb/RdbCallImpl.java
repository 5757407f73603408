/*
 * Executes an RDB request. The constructor takes the method, common data, values and criteria from
 * an RdbBaseBuilder, and call() packs them into an IdsRdbCommonData inside a Bundle that it hands
 * to the inherited callProvider.
 */
package com.huawei.ids.sdk.rdb;

import android.content.Context;
import android.os.Bundle;

import com.huawei.ids.sdk.AbsCallImpl;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * RdbCallImpl
 *
 */
public class RdbCallImpl extends AbsCallImpl {
    private static final String TAG = "RdbCallImpl";

    private SearchCriteria searchCriteria;

    private List<Map<String, Object>> values;

    /**
     * @param builder RdbBaseBuilder
     */
    public RdbCallImpl(RdbBaseBuilder builder) {
        super();
        // A null builder leaves all four fields unset.
        if (builder != null) {
            this.idsCommonData = builder.getIdsCommonData();
            this.values = builder.getValues();
            this.method = builder.getMethod();
            this.searchCriteria = builder.getSearchCriteria();
        }
    }

    @Override
    public IdsCommonResponseData call(Context context) {
        Logger.info(TAG, "RdbCallImpl call");
        // Runs before idsCommonData is dereferenced on the next line.
        checkBasicInfo(context);
        Logger.info(TAG, "RequestId:" + idsCommonData.getRequestId());

        // prepare parameter: idsCommonData, values and search criteria
        IdsRdbCommonData callingData = new IdsRdbCommonData.Builder().setIdsCommonData(idsCommonData)
                .setValues(values).setSearchCriteria(searchCriteria).build();

        Bundle bundle = new Bundle();
        // The Bundle carries only this one parcelable, under the key idsrdbcommondata.
        bundle.putParcelable("idsrdbcommondata", callingData);

        return callProvider(context, bundle);
    }
}
