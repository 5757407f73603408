/*
 * Stores installed-app entries as a package name with a data version, using the shared
 * KvDataHandler to build rows. Query results are mapped back with the package name as the value.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;

import com.huawei.ids.core.data.dao.kv.KvDataHandler;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvMainData.IdsDataValues;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class KvLocalEntitiesInstallAppDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesInstallAppDao";

    @Override
    Optional<ContentValues> getContentValues(KvMainData data, KvControls controls) {
        return KvDataHandler.getContentValues(data, "package_name",
            "data_version");
    }

    /**
     * Turns each row into a value holding package_name and data_version. The response is SUCCEED
     * even when there are no rows, in which case the list is empty.
     */
    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        Logger.info(TAG, "handleQueryResult called");
        List<IdsDataValues> idsDataValues = new ArrayList<>();
        while (values.moveToNext()) {
            IdsDataValues idsData = new IdsDataValues();
            idsData.setValue(values.getString(values.getColumnIndex("package_name")));
            idsData.setDataVersion(
                values.getInt(values.getColumnIndex("data_version")));
            idsDataValues.add(idsData);
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, idsDataValues);
    }
}
