/*
 * Keeps supported-app records, each an app id and package name, through a content provider URI, on
 * top of BaseKvLocalDataDao. getContentValues takes a DevSupportedAppOperateValue from the
 * incoming data value via t.d and writes its app_id and package_name, plus the data version, as
 * columns next to the entity keys. On query, parseDevSupAppQueryValue rebuilds that object from
 * those two columns and hands it to t.c to get each row's string value. checkIdsDataIsEqual
 * reports false for any input, and getUri defaults to the single "CE" entry.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsMainData.IdsDataValues;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.kv.bean.DevSupportedAppOperateValue;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.t;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesSupportAppDao extends BaseKvLocalDataDao {

    private static Map<String, Uri> sUriMap = new HashMap(1);

    @Override
    public boolean checkIdsDataIsEqual(IdsResponseData idsResponseData, IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        // Returns false for every input without inspecting the response or the main data.
        return false;
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData idsMainData, Cursor cursor) {
        HiAILog.i("KvLocalEntitiesSupportAppDao", "handleSupportedAppResult called");
        ArrayList arrayList = new ArrayList();
        // Rows whose value can't be produced are logged and skipped, so the response may hold
        // fewer entries than the cursor had rows.
        while (cursor.moveToNext()) {
            IdsDataValues idsDataValues = new IdsDataValues();
            Optional<String> valueOptional = parseDevSupAppQueryValue(cursor);
            if (valueOptional.isPresent()) {
                idsDataValues.setValue(valueOptional.get());
                idsDataValues.setDataVersion(cursor.getInt(cursor.getColumnIndex("data_version")));
                arrayList.add(idsDataValues);
            } else {
                HiAILog.e("KvLocalEntitiesSupportAppDao", "handleSupportedAppResult valueOptional is null");
            }
        }
        return f.U(idsMainData.getDataType(), arrayList);
    }

    /**
     * Only package_name and app_id go into the rebuilt value; the data version is set separately
     * by handleQueryResult.
     */
    private Optional<String> parseDevSupAppQueryValue(Cursor cursor) {
        HiAILog.i("KvLocalEntitiesSupportAppDao", "parseDevSupAppQueryValue called");
        String string = cursor.getString(cursor.getColumnIndex("package_name"));
        // app_id is read as a long, as getContentValues writes it.
        long appId = cursor.getLong(cursor.getColumnIndex("app_id"));
        DevSupportedAppOperateValue devSupportedAppOperateValue = new DevSupportedAppOperateValue();
        devSupportedAppOperateValue.setPackageName(string);
        devSupportedAppOperateValue.setAppId(appId);
        // Whatever t.c yields becomes the row's value; an empty Optional makes handleQueryResult
        // drop the row.
        return t.c(devSupportedAppOperateValue);
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        HiAILog.i("KvLocalEntitiesSupportAppDao", "KvLocalEntitiesSupportAppDao getContentValues called");
        ContentValues contentValues = new ContentValues();
        IdsDataValues idsDataValues = idsMainData.getIdsDataValues();
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        // A missing key map or an empty value returns empty without logging.
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        // The value must come back from t.d as a DevSupportedAppOperateValue; only its app id and
        // package name are kept.
        Optional<DevSupportedAppOperateValue> devSupportedAppUpdateValueOptional = t.d(idsDataValues.getValue(), DevSupportedAppOperateValue.class);
        if (!devSupportedAppUpdateValueOptional.isPresent()) {
            HiAILog.e("KvLocalEntitiesSupportAppDao", "devSupportedAppUpdateValueOptional is null");
            return Optional.empty();
        }
        DevSupportedAppOperateValue devSupportedAppOperateValue = devSupportedAppUpdateValueOptional.get();
        // Stored as a Long, matching the getLong read in parseDevSupAppQueryValue.
        contentValues.put("app_id", Long.valueOf(devSupportedAppOperateValue.getAppId()));
        contentValues.put("package_name", devSupportedAppOperateValue.getPackageName());
        contentValues.put("data_version", Integer.valueOf(idsDataValues.getDataVersion()));
        return Optional.of(contentValues);
    }

    @Override
    Uri getUri(String str) {
        if (TextUtils.isEmpty(str)) {
            // Null or empty keys map to "CE"; any other unregistered key yields null.
            return sUriMap.get("CE");
        }
        return sUriMap.get(str);
    }

    static {
        sUriMap.put("CE", b.c.a);
    }
}
