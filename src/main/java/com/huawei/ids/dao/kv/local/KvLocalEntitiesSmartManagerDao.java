/*
 * Persists keyed values with an update time and data version through a content provider URI, on
 * top of BaseKvLocalDataDao. Before an insert, getInsertMethodData fills absent timekey and exkey
 * entries with "common" and then defers to the base class. getContentValues turns the entity keys
 * into columns, converting a numeric timekey to a long that also becomes update_time.
 * handleQueryResult reads value, update_time and data_version back from each row. getUri defaults
 * to the single "CE" entry of its static map.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsMainData.IdsDataValues;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesSmartManagerDao extends BaseKvLocalDataDao {

    private static Map<String, Uri> sUriMap = new HashMap(1);

    @Override
    IdsResponseData handleQueryResult(IdsMainData idsMainData, Cursor cursor) {
        HiAILog.i("KvLocalEntitiesSmartManagerDao", "handleQueryResult called");
        ArrayList arrayList = new ArrayList();
        // Every row becomes one IdsDataValues; the result's data type comes from f.X(idsMainData)
        // rather than from getDataType as in the other DAOs here.
        while (cursor.moveToNext()) {
            String string = cursor.getString(cursor.getColumnIndex("value"));
            IdsDataValues idsDataValues = new IdsDataValues();
            idsDataValues.setValue(string);
            idsDataValues.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
            idsDataValues.setDataVersion(cursor.getInt(cursor.getColumnIndex("data_version")));
            arrayList.add(idsDataValues);
        }
        return f.U(f.X(idsMainData), arrayList);
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        HiAILog.i("KvLocalEntitiesSmartManagerDao", "get content values");
        ContentValues contentValues = new ContentValues();
        IdsDataValues idsDataValues = idsMainData.getIdsDataValues();
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        // Requires at least one entity key and a non-empty value; otherwise it logs and returns
        // empty.
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            HiAILog.e("KvLocalEntitiesSmartManagerDao", "getContentValues keys or values is null");
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A timekey other than "common" must parse as a long, or Long.parseLong throws
            // NumberFormatException; e.g. "12345" is stored as the long 12345 in both timekey and
            // update_time and is also written back into idsDataValues, while "common" is stored as
            // text and leaves update_time unset.
            if ("timekey".equals(key) && !"common".equals(value)) {
                // The time key doubles as the record's last update time
                long parseLong = Long.parseLong(value);
                idsDataValues.setLastUpdateTime(parseLong);
                contentValues.put(key, Long.valueOf(parseLong));
                contentValues.put("update_time", Long.valueOf(idsDataValues.getLastUpdateTime()));
            } else {
                contentValues.put(key, value);
            }
        }
        // value and data_version are added after the keys, so they replace any entity keys of the
        // same name.
        contentValues.put("value", idsDataValues.getValue());
        contentValues.put("data_version", Integer.valueOf(idsDataValues.getDataVersion()));
        HiAILog.i("KvLocalEntitiesSmartManagerDao", "contentValues " + contentValues.toString());
        return Optional.of(contentValues);
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.b> getInsertMethodData(IdsMainData idsMainData, IdsControls idsControls) {
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        // Without an entity key map there is nothing to fill, so it returns empty instead of
        // calling the base class.
        if (entitiesKeys == null) {
            HiAILog.e("KvLocalEntitiesSmartManagerDao", "getInsertMethodData entitiesKeys is null");
            return Optional.empty();
        }
        // Missing or empty timekey and exkey become "common" in the caller's own map, so a later
        // getContentValues on the same data stores them as text and skips the long conversion.
        if (TextUtils.isEmpty(entitiesKeys.get("timekey"))) {
            entitiesKeys.put("timekey", "common");
        }
        if (TextUtils.isEmpty(entitiesKeys.get("exkey"))) {
            entitiesKeys.put("exkey", "common");
        }
        return super.getInsertMethodData(idsMainData, idsControls);
    }

    @Override
    Uri getUri(String str) {
        // Null or empty keys map to "CE"; any unregistered key yields null.
        if (TextUtils.isEmpty(str)) {
            return sUriMap.get("CE");
        }
        return sUriMap.get(str);
    }

    static {
        sUriMap.put("CE", b.j.a);
    }
}
