/*
 * Stores entity rows whose entity keys include timekey and exkey, with the data value and its
 * version. getInsertMethodData fills either key with "common" when it is empty, then hands off to
 * the base insert. getContentValues turns the keys into columns, and a numeric timekey also
 * becomes update_time. handleQueryResult reads value, update_time and data_version back from each
 * row.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesSmartManagerDao extends BaseKvLocalDataDao {
    /**
     * Placeholder used for timekey or exkey when the caller supplies none; getContentValues checks
     * for it before parsing timekey as a number.
     */
    private static final String DEFAULT_VALUE = "common";

    private static final String TAG = "KvLocalEntitiesSmartManagerDao";

    @Override
    Optional<ContentValues> getContentValues(KvMainData kvMainData, KvControls controls) {
        Logger.info(TAG, "get content values");
        ContentValues values = new ContentValues();
        // The incoming IdsDataValues is changed below: its last update time is set from timekey.
        KvMainData.IdsDataValues idsDataValues = kvMainData.getIdsDataValues();
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (keyMap == null || keyMap.isEmpty() || idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            Logger.error(TAG, "getContentValues keys or values is null");
            return Optional.empty();
        }

        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // timekey is parsed as a long and is also written to update_time. The default text
            // that an insert without timekey gets is stored as it is.
            if ("timekey".equals(key) && !DEFAULT_VALUE.equals(value)) {
                // Any timekey other than the placeholder must be a decimal long, or Long.parseLong
                // throws NumberFormatException, which is not caught here. For example, timekey
                // "12345" stores 12345 in both timekey and update_time.
                long newValue = Long.parseLong(value);
                idsDataValues.setLastUpdateTime(newValue);
                values.put(key, newValue);
                values.put("update_time", idsDataValues.getLastUpdateTime());
            } else {
                values.put(key, value);
            }
        }

        // The value and data_version columns are always written, after the key columns.
        values.put("value", idsDataValues.getValue());
        values.put("data_version", idsDataValues.getDataVersion());
        Logger.info(TAG, "contentValues " + values.toString());
        return Optional.of(values);
    }

    @Override
    Optional<InsertMethodData> getInsertMethodData(KvMainData kvMainData, KvControls controls) {
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (keyMap == null) {
            Logger.error(TAG, "getInsertMethodData entitiesKeys is null");
            return Optional.empty();
        }

        // TextUtils.isEmpty covers both a missing key and an empty string. The caller's own key
        // map is changed, so the defaults stay in it after the call.
        if (TextUtils.isEmpty(keyMap.get("timekey"))) {
            keyMap.put("timekey", DEFAULT_VALUE);
        }
        if (TextUtils.isEmpty(keyMap.get("exkey"))) {
            keyMap.put("exkey", DEFAULT_VALUE);
        }
        return super.getInsertMethodData(kvMainData, controls);
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        Logger.info(TAG, "handleQueryResult called");
        List<KvMainData.IdsDataValues> mainDatas = new ArrayList<>();
        while (values.moveToNext()) {
            String oneResult = values.getString(values.getColumnIndex("value"));
            KvMainData.IdsDataValues idsDataValues = new KvMainData.IdsDataValues();
            idsDataValues.setValue(oneResult);
            // update_time is read as a long, matching the timekey-derived number written on
            // insert.
            idsDataValues.setLastUpdateTime(values.getLong(values.getColumnIndex("update_time")));
            idsDataValues.setDataVersion(values.getInt(values.getColumnIndex("data_version")));
            mainDatas.add(idsDataValues);
        }

        return new IdsKvResponseData(IdsStatusCode.SUCCEED, mainDatas);
    }
}
