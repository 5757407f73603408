/*
 * Stores and reads resource-package records through a content provider URI, on top of
 * BaseKvLocalDataDao. getContentValues builds a row from the incoming entity keys plus a
 * ResPackageUpdateValue that t.d yields from the data value. handleQueryResult maps each returned
 * row back to an IdsDataValues holding domain, version and any sub-resource columns as extension
 * JSON. query defers to the base class and, on return code 0, also hands i::c to the thread pool.
 * getUri resolves storage keys against a one-entry static map.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.hiaid.hiaih.hiaia.a;
import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsMainData.IdsDataValues;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResPackageUpdateValue;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;
import com.huawei.hiai.utils.t;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaie.i;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class KvLocalEntitiesResDatasDao extends BaseKvLocalDataDao {

    /**
     * Holds a single entry, "DE", filled in the static initializer; getUri looks keys up here, so
     * any other key yields null.
     */
    private static Map<String, Uri> sUriMap = new HashMap(1);

    @Override
    IdsResponseData handleQueryResult(IdsMainData idsMainData, Cursor cursor) {
        HiAILog.i("KvLocalEntitiesResDatasDao", "handleQueryResult called");
        // Collects one IdsDataValues per cursor row, in cursor order; an empty cursor passes an
        // empty list to f.U.
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            IdsDataValues idsDataValues = new IdsDataValues();
            // domain and version are read without the -1 check used for the sub-resource columns
            // below, so the cursor is expected to contain them.
            idsDataValues.setValue(cursor.getString(cursor.getColumnIndex("domain")));
            idsDataValues.setDataVersion(cursor.getInt(cursor.getColumnIndex("version")));
            // Optional sub-resource columns are only present in newer table layouts
            HashMap hashMap = new HashMap();
            int columnIndex = cursor.getColumnIndex("supportSubRes");
            if (columnIndex != -1) {
                hashMap.put("supportSubRes", cursor.getString(columnIndex));
            }
            int columnIndex2 = cursor.getColumnIndex("subResName");
            if (columnIndex2 != -1) {
                hashMap.put("subResName", cursor.getString(columnIndex2));
            }
            int columnIndex3 = cursor.getColumnIndex("subResVersion");
            if (columnIndex3 != -1) {
                hashMap.put("subResVersion", cursor.getString(columnIndex3));
            }
            // Extension JSON is set only when at least one sub-resource column exists; e.g. a row
            // with supportSubRes "true" and subResName "x" but no subResVersion column gives
            // {"supportSubRes":"true","subResName":"x"}, with key order following the HashMap.
            if (hashMap.size() > 0) {
                idsDataValues.setExtensionJson(new JSONObject(hashMap).toString());
            }
            arrayList.add(idsDataValues);
        }
        return f.U(idsMainData.getDataType(), arrayList);
    }

    @Override
    public IdsResponseData query(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData, IdsControls idsControls, IDataServiceCallback iDataServiceCallback, String str) {
        IdsResponseData query = super.query(idsEntitiesMetadata, idsMainData, idsControls, iDataServiceCallback, str);
        // The extra step follows only a successful base query (return code 0); the base response
        // is returned unchanged either way.
        if (query.getRetCode() == 0) {
            ThreadPoolManager.getInstance().fixedExecute(i::c);
        }
        return query;
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        HiAILog.i("KvLocalEntitiesResDatasDao", "KvLocalEntitiesResDatasDao getContentValues called");
        ContentValues contentValues = new ContentValues();
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        IdsDataValues idsDataValues = idsMainData.getIdsDataValues();
        // Both a non-empty entity key map and a non-empty data value are required; otherwise it
        // returns empty without logging.
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        // Each entity key becomes a column of the same name with its value copied verbatim, before
        // the parsed fields are added, so a key named like a field column below is overwritten by
        // that field.
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        // The data value must come back from t.d as a ResPackageUpdateValue; if it doesn't, the
        // whole row is rejected even though the keys were already copied.
        Optional<ResPackageUpdateValue> resPackageUpdateValueOptional = t.d(idsDataValues.getValue(), ResPackageUpdateValue.class);
        if (!resPackageUpdateValueOptional.isPresent()) {
            HiAILog.e("KvLocalEntitiesResDatasDao", "resPackageUpdateValueOptional is null");
            return Optional.empty();
        }
        ResPackageUpdateValue resPackageUpdateValue = resPackageUpdateValueOptional.get();
        contentValues.put("district", resPackageUpdateValue.getDistrict());
        contentValues.put("deviceType", resPackageUpdateValue.getDeviceType());
        contentValues.put("productName", resPackageUpdateValue.getProductName());
        contentValues.put("romVersion", resPackageUpdateValue.getRomVersion());
        contentValues.put("osVersion", resPackageUpdateValue.getOsVersion());
        // version comes from the IdsDataValues data version rather than the parsed value, and is
        // the column handleQueryResult reads back.
        contentValues.put("version", Integer.valueOf(idsDataValues.getDataVersion()));
        contentValues.put("subResName", resPackageUpdateValue.getSubResName());
        contentValues.put("subResVersion", resPackageUpdateValue.getSubResVersion());
        // Stored as the text "true" or "false", so handleQueryResult, which reads this column with
        // getString, puts the same text into the extension JSON.
        contentValues.put("supportSubRes", !resPackageUpdateValue.getSupportSubRes() ? "false" : "true");
        return Optional.of(contentValues);
    }

    @Override
    public boolean checkIdsDataIsEqual(IdsResponseData idsResponseData, IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        HiAILog.i("KvLocalEntitiesResDatasDao", "checkIdsDataIsEqual");
        // A null response or null main data counts as not equal.
        if (idsResponseData == null || idsMainData == null) {
            return false;
        }
        List<IdsDataValues> idsDataValues = idsResponseData.getIdsDataValues();
        if (idsDataValues != null && !idsDataValues.isEmpty()) {
            // Only the first stored row is considered: its data version and the incoming one are
            // turned into strings, e.g. 3 and 3 become "3" and "3", and the result is the negation
            // of a.c on that pair.
            return !a.c(String.valueOf(idsMainData.getIdsDataValues().getDataVersion()), String.valueOf(idsDataValues.get(0).getDataVersion()));
        }
        HiAILog.e("KvLocalEntitiesResDatasDao", "idsMainData is null");
        return false;
    }

    @Override
    Uri getUri(String str) {
        // A null or empty key falls back to "DE", the only key registered.
        if (TextUtils.isEmpty(str)) {
            return sUriMap.get("DE");
        }
        return sUriMap.get(str);
    }

    static {
        sUriMap.put("DE", b.i.a);
    }
}
