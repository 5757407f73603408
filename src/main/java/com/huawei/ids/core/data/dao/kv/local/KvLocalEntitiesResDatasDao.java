/*
 * Maps resource-package entities between KV requests and local table rows. On write,
 * getContentValues copies the entity keys into columns and spreads the JSON value's fields into
 * columns of their own. On read, handleQueryResult turns each row into an IdsDataValues with
 * optional sub-resource fields packed as extension JSON. checkIdsDataIsEqual decides from data
 * versions alone whether the incoming data matches what is stored. query wraps the base query and,
 * on success, starts a resource report task on a background thread.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.utils.VersionUtil;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.resource.report.ResReportUtil;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.ResPackageUpdateValue;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * 实体ID下资源
 */
public class KvLocalEntitiesResDatasDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesResDatasDao";

    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData response, KvEntitiesMetadata metadata, KvMainData kvMainData) {
        Logger.info(TAG, "checkIdsDataIsEqual");
        if (response == null || kvMainData == null) {
            return false;
        }

        // 是否更新资源版本
        List<KvMainData.IdsDataValues> mainDatas = response.getIdsDataValues();
        if (mainDatas == null || mainDatas.isEmpty()) {
            Logger.error(TAG, "KvMainData is null");
            return false;
        }

        // Only the first stored row's version is compared, even when the query returned several
        // rows.
        int mainDataDataVer = mainDatas.get(0).getDataVersion();

        int kvMainDataDataVer = kvMainData.getIdsDataValues().getDataVersion();

        // Both versions are turned into strings for VersionUtil. The result is false exactly when
        // isHigherVersion(incoming, stored) holds, so equal or lower incoming versions count as
        // equal.
        return !VersionUtil.isHigherVersion(String.valueOf(kvMainDataDataVer), String.valueOf(mainDataDataVer));
    }

    @Override
    Optional<ContentValues> getContentValues(KvMainData kvMainData, KvControls controls) {
        Logger.info(TAG, "KvLocalEntitiesResDatasDao getContentValues called");
        ContentValues values = new ContentValues();
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        KvMainData.IdsDataValues dataValue = kvMainData.getIdsDataValues();
        // No row is produced when there are no entity keys or no value to parse. The caller gets
        // an empty Optional instead of a half-filled row.
        if (keyMap == null || keyMap.isEmpty() || dataValue == null || TextUtils.isEmpty(dataValue.getValue())) {
            return Optional.empty();
        }

        // Each entity key becomes a column of the same name, so the keys must match column names
        // of the target table.
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        // The value must be JSON for ResPackageUpdateValue; its fields are stored as separate
        // columns rather than as one text blob.
        ResPackageUpdateValue resPackageUpdateValue =
                GsonUtil.parseStrToObject(dataValue.getValue(), ResPackageUpdateValue.class);

        values.put("district", resPackageUpdateValue.getDistrict());
        values.put("deviceType", resPackageUpdateValue.getDeviceType());
        values.put("productName", resPackageUpdateValue.getProductName());
        values.put("romVersion", resPackageUpdateValue.getRomVersion());
        values.put("osVersion", resPackageUpdateValue.getOsVersion());
        // The version column takes the data version from IdsDataValues, not a field from the
        // parsed JSON.
        values.put("version", dataValue.getDataVersion());
        values.put("subResName", resPackageUpdateValue.getSubResName());
        values.put("subResVersion", resPackageUpdateValue.getSubResVersion());
        // The boolean is stored as the text "true" or "false".
        values.put("supportSubRes", String.valueOf(resPackageUpdateValue.isSupportSubRes()));

        return Optional.of(values);
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        Logger.info(TAG, "handleQueryResult called");
        List<KvMainData.IdsDataValues> mainDatas = new ArrayList<>();

        while (values.moveToNext()) {
            KvMainData.IdsDataValues kvMainData = new KvMainData.IdsDataValues();

            // The returned value is the domain column of the row, not the JSON that was written.
            kvMainData.setValue(values.getString(values.getColumnIndex("domain")));

            kvMainData.setDataVersion(values.getInt(values.getColumnIndex("version")));

            Map<String, String> extensionStringMap = new HashMap<>();
            final int supportSubRes = values.getColumnIndex("supportSubRes");
            // A column index of -1 means the column is absent from the result, so that field is
            // left out of the extension map.
            if (supportSubRes != -1) {
                extensionStringMap.put("supportSubRes", values.getString(supportSubRes));
            }
            final int subResName = values.getColumnIndex("subResName");
            if (subResName != -1) {
                extensionStringMap.put("subResName", values.getString(subResName));
            }
            final int subResVersion = values.getColumnIndex("subResVersion");
            if (subResVersion != -1) {
                extensionStringMap.put("subResVersion", values.getString(subResVersion));
            }
            // Extension JSON is set only when at least one sub-resource column exists, for example
            // {"subResName":"a","supportSubRes":"true"}. Key order follows the HashMap.
            if (extensionStringMap.size() > 0) {
                kvMainData.setExtensionJson(new JSONObject(extensionStringMap).toString());
            }

            mainDatas.add(kvMainData);
        }

        // Success is reported even when the cursor had no rows; the list is then empty.
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, mainDatas);
    }

    @Override
    public IdsKvResponseData query(KvEntitiesMetadata metadata, KvMainData kvMainData, KvControls controls,
        CoreCallback coreCallback, String selection) {
        IdsKvResponseData response = super.query(metadata, kvMainData, controls, coreCallback, selection);
        // The report runs only after a successful query. It goes to the default thread pool, so
        // the response returns without waiting for it.
        if (response.getRetCode() == IdsStatusCode.SUCCEED.getCode()) {
            ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(ResReportUtil::registeredResResult);
        }
        return response;
    }
}
