/*
 * Specialises the local key-value data access for the data bus table. That table is addressed by a
 * required key column plus optional exkey1, exkey2, exkey3, language and location columns instead
 * of entity keys. The row, selection and argument builders each add something only for a non-empty
 * key part, which keeps conditions and arguments aligned. Insert first fills empty parts with a
 * default and then reuses the base insert flow, which calls back into the row builder here.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.kv.KvContract;
import com.huawei.ids.core.data.dao.kv.KvDataHandler;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * data bus dao for local kv data operate.
 *
 */
public class KvLocalDatabusDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalDatabusDao";

    // default value put into empty data bus key columns
    private static final String DEFAULT_VALUE = "common";

    @Override
    Optional<ContentValues> getContentValues(KvMainData dataItem, KvControls controls) {
        Logger.info(TAG, "get content values");
        KvMainData.DatabusKeys databusKeys = dataItem.getDatabusKeys();
        KvMainData.IdsDataValues idsDataValues = dataItem.getIdsDataValues();
        // A row needs a non-empty key and a non-empty value. Each optional part is added only when
        // present, so an absent part leaves its column out of the row.
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey()) || idsDataValues == null
                || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }

        ContentValues values = new ContentValues();
        values.put("key", databusKeys.getKey());
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            values.put("exkey1", databusKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            values.put("exkey2", databusKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            values.put("exkey3", databusKeys.getExkey3());
        }

        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            values.put("language", databusKeys.getLang());
        }

        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            values.put("location", databusKeys.getLocation());
        }

        final String kvValue = idsDataValues.getValue();
        // The "databus" entry must exist in the default encrypt map, because the Integer is
        // unboxed into an int here.
        int encryptMode = KvContract.getValueDefaultEncryptMap().get("databus");

        // controls may only change the mode when the table default is not encrypted
        if (controls != null) {
            encryptMode = encryptMode == 1 ? encryptMode : controls.getEncryptedMode();
        }
        // In mode 1, storing the value is left to KvDataHandler.encryptValue, and a reported
        // failure yields no row. Unlike the base row, no migration flag is read.
        if (encryptMode == 1) {
            if (!KvDataHandler.encryptValue(values, kvValue)) {
                Logger.error(TAG, "data bus encrypt error");
                return Optional.empty();
            }
        } else {
            values.put("encrypt_mode", encryptMode);
            values.put("value", kvValue);
        }

        values.put("update_time", System.currentTimeMillis());
        values.put("data_version", idsDataValues.getDataVersion());

        // set expiry time when a ttl is given
        if (controls != null && controls.getTtl() > 0) {
            // Same expiry rule as the base row: current millis plus the ttl, only when the ttl is
            // positive.
            values.put("ttl_time", System.currentTimeMillis() + controls.getTtl());
        }

        return Optional.of(values);
    }

    @Override
    Optional<InsertMethodData> getInsertMethodData(KvMainData dataItem, KvControls controls) {
        KvMainData.DatabusKeys databusKeys = dataItem.getDatabusKeys();
        if (databusKeys == null) {
            return Optional.empty();
        }
        // locale database put default values for column exkey1,exkey2,exkey3,lang,location
        KvMainData.DatabusKeys.DatabusKeysBuilder keysBuilder = KvMainData.DatabusKeys.builder()
                .key(databusKeys.getKey())
                .exkey1(TextUtils.isEmpty(databusKeys.getExkey1()) ? DEFAULT_VALUE : databusKeys.getExkey1())
                .exkey2(TextUtils.isEmpty(databusKeys.getExkey2()) ? DEFAULT_VALUE : databusKeys.getExkey2())
                .exkey3(TextUtils.isEmpty(databusKeys.getExkey3()) ? DEFAULT_VALUE : databusKeys.getExkey3())
                .lang(TextUtils.isEmpty(databusKeys.getLang()) ? DEFAULT_VALUE : databusKeys.getLang())
                .location(TextUtils.isEmpty(databusKeys.getLocation()) ? DEFAULT_VALUE : databusKeys.getLocation());

        // This changes the caller's item in place, so after an insert its empty parts read
        // "common". Whenever the key is non-empty, the row then holds all six key columns.
        dataItem.setDatabusKeys(keysBuilder.build());

        // put data through base data dao method
        return super.getInsertMethodData(dataItem, controls);
    }

    /**
     * Always starts with "key = ?" and adds one condition per non-empty part in a fixed order. Key
     * k with language en gives "key = ? and language = ?".
     */
    @Override
    Optional<String> getSelection(KvMainData dataItem) {
        KvMainData.DatabusKeys databusKeys = dataItem.getDatabusKeys();
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey())) {
            return Optional.empty();
        }
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append("key = ?");
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            selectBuilder.append(" and exkey1 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            selectBuilder.append(" and exkey2 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            selectBuilder.append(" and exkey3 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            selectBuilder.append(" and language = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            selectBuilder.append(" and location = ?");
        }
        return Optional.of(selectBuilder.toString());
    }

    /**
     * Adds values in the same order and under the same conditions as getSelection, so the example
     * above gives ["k", "en"]. The metadata argument is not read.
     */
    @Override
    Optional<String[]> getSelectionArgs(KvEntitiesMetadata entitiesMetadata, KvMainData dataItem) {
        KvMainData.DatabusKeys databusKeys = dataItem.getDatabusKeys();
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey())) {
            return Optional.empty();
        }

        List<String> args = new ArrayList<>();
        args.add(databusKeys.getKey());
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            args.add(databusKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            args.add(databusKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            args.add(databusKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            args.add(databusKeys.getLang());
        }
        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            args.add(databusKeys.getLocation());
        }
        return Optional.of(args.toArray(new String[0]));
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues rowValues) {
        // do data handle for query result
        return KvDataHandler.handleResult(rowValues);
    }

    /**
     * Always true, so the base query and delete builders always build a selection from the data
     * bus keys.
     */
    @Override
    boolean isContainKeys(KvMainData kvMainData) {
        return true;
    }

    /**
     * Always passes, so the base builders never reject a data bus item on entity keys. The data
     * bus keys are checked in the builders above instead.
     */
    @Override
    boolean tableInfoWhiteListCheck(String tableName, Map<String, String> entitiesKeys) {
        return true;
    }
}
