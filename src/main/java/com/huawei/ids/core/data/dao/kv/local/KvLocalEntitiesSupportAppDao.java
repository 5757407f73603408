/*
 * Stores, per entity, the apps a device supports, as app_id and package_name columns.
 * getContentValues parses the incoming JSON value into DevSupportedAppOperateValue and writes its
 * fields to those columns. On query, each row is rebuilt into the same JSON form, with its
 * data_version. checkIdsDataIsEqual never reports a match.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.DevSupportedAppOperateValue;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 实体ID下设备支持的应用
 */
public class KvLocalEntitiesSupportAppDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesSupportAppDao";

    /**
     * Rebuilds the JSON value from one row's package_name and app_id, the reverse of what
     * getContentValues splits apart.
     */
    private String parseDevSupAppQueryValue(RowValues values) {
        Logger.info(TAG, "parseDevSupAppQueryValue called");
        String packageName =
                values.getString(values.getColumnIndex("package_name"));
        // app_id is read as text and parsed as a long; an empty value reads as 0.
        String appIdText = values.getString(values.getColumnIndex("app_id"));
        // Non-empty text that is not a decimal long makes Long.parseLong throw
        // NumberFormatException.
        long appId = TextUtils.isEmpty(appIdText) ? 0L : Long.parseLong(appIdText);

        DevSupportedAppOperateValue operateValue = new DevSupportedAppOperateValue();
        operateValue.setPackageName(packageName);
        operateValue.setAppId(appId);
        return GsonUtil.parseObjectToStr(operateValue);
    }

    @Override
    Optional<ContentValues> getContentValues(KvMainData kvMainData, KvControls controls) {
        Logger.info(TAG, "KvLocalEntitiesSupportAppDao getContentValues called");
        ContentValues values = new ContentValues();
        KvMainData.IdsDataValues dataValue = kvMainData.getIdsDataValues();
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        // An empty Optional is returned when there are no entity keys or the value is empty, so no
        // row is written.
        if (keyMap == null || keyMap.isEmpty() || dataValue == null || TextUtils.isEmpty(dataValue.getValue())) {
            return Optional.empty();
        }

        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        // The value must be JSON for DevSupportedAppOperateValue; only its app id and package name
        // are kept.
        DevSupportedAppOperateValue operateValue =
                GsonUtil.parseStrToObject(dataValue.getValue(), DevSupportedAppOperateValue.class);

        values.put("app_id", operateValue.getAppId());
        values.put("package_name", operateValue.getPackageName());
        values.put("data_version", dataValue.getDataVersion());
        return Optional.of(values);
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        Logger.info(TAG, "handleSupportedAppResult called");
        List<KvMainData.IdsDataValues> mainDatas = new ArrayList<>();
        while (values.moveToNext()) {
            String oneResult = parseDevSupAppQueryValue(values);
            KvMainData.IdsDataValues kvMainData = new KvMainData.IdsDataValues();
            kvMainData.setValue(oneResult);
            // The data version comes straight from the column; the JSON value does not hold it.
            kvMainData.setDataVersion(values.getInt(values.getColumnIndex("data_version")));
            mainDatas.add(kvMainData);
        }

        return new IdsKvResponseData(IdsStatusCode.SUCCEED, mainDatas);
    }

    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData response, KvEntitiesMetadata metadata, KvMainData kvMainData) {
        // Returns false for every input, so stored data is never reported equal to incoming data.
        return false;
    }
}
