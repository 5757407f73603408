/*
 * Builds the database rows, filters and results for the common-entities key-value table, whose
 * entries are identified by a required key and owner id plus up to five optional qualifiers
 * (exkey1 to exkey3, language, location). getContentValues turns the request into a row,
 * encrypting the value when the encrypt mode resolves to 1. getInsertMethodData fills empty
 * qualifiers with a placeholder before handing off to the base class. getSelection and
 * getSelectionArgs build a matching WHERE clause and argument array that must stay in step. Query
 * rows are converted by the shared KvDataHandler.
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
import com.huawei.ids.sdk.kv.KvMainData.EntitiesCommonKeys;
import com.huawei.ids.sdk.kv.KvMainData.IdsDataValues;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesCommonDao extends BaseKvLocalDataDao {
    /**
     * Placeholder stored in any optional qualifier column left empty on insert.
     */
    private static final String DEFAULT_VALUE = "common";
    private static final String TAG = "KvLocalEntitiesCommonDao";

    /**
     * Returns empty when the key, owner id or value is null or empty, or when encryption fails.
     * Empty qualifiers are left out of the row rather than stored as empty strings.
     */
    @Override
    Optional<ContentValues> getContentValues(KvMainData data, KvControls controls) {
        Logger.info(TAG, "get content values");
        EntitiesCommonKeys commonKeys = data.getEntitiesCommonKeys();
        IdsDataValues idsDataValues = data.getIdsDataValues();
        boolean isInvalid = commonKeys == null || TextUtils.isEmpty(commonKeys.getKey())
            || TextUtils.isEmpty(commonKeys.getOwnerId());
        if (isInvalid || idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", commonKeys.getKey());
        contentValues.put("owner_id", commonKeys.getOwnerId());

        if (!TextUtils.isEmpty(commonKeys.getExkey1())) {
            contentValues.put("exkey1", commonKeys.getExkey1());
        }

        if (!TextUtils.isEmpty(commonKeys.getExkey2())) {
            contentValues.put("exkey2", commonKeys.getExkey2());
        }

        if (!TextUtils.isEmpty(commonKeys.getExkey3())) {
            contentValues.put("exkey3", commonKeys.getExkey3());
        }

        if (!TextUtils.isEmpty(commonKeys.getLang())) {
            contentValues.put("language", commonKeys.getLang());
        }

        if (!TextUtils.isEmpty(commonKeys.getLocation())) {
            contentValues.put("location", commonKeys.getLocation());
        }

        String value = idsDataValues.getValue();
        // The table's default encrypt mode wins when it is 1, so a caller cannot turn encryption
        // off. Otherwise the caller's mode replaces it when controls are given. For example, a
        // default of 0 with controls asking for mode 1 encrypts, while a default of 1 with
        // controls asking for 0 still encrypts.
        int encryptedMode = KvContract.getValueDefaultEncryptMap().get("t_entities_common");
        if (controls != null && encryptedMode != 1) {
            encryptedMode = controls.getEncryptedMode();
        }
        if (encryptedMode == 1) {
            // In encrypted mode KvDataHandler.encryptValue fills in the stored value columns
            // itself. A false return aborts the whole row, so no plaintext value is written.
            if (!KvDataHandler.encryptValue(contentValues, value)) {
                Logger.error(TAG, "entities common encrypt error");
                return Optional.empty();
            }
        } else {
            // The unencrypted path stores the plain value and records the mode that was used, so
            // readers can tell how the value is stored.
            contentValues.put("value", value);
            contentValues.put("encrypt_mode", encryptedMode);
        }
        contentValues.put("data_version", idsDataValues.getDataVersion());
        contentValues.put("update_time", System.currentTimeMillis());
        // The TTL is added to the current epoch milliseconds, so ttl_time holds an absolute expiry
        // time. For example, a TTL of 60000 written at time T gives T+60000. A TTL of zero or less
        // leaves the column unset.
        if (controls != null && controls.getTtl() > 0) {
            contentValues.put("ttl_time", controls.getTtl() + System.currentTimeMillis());
        }
        return Optional.of(contentValues);
    }

    @Override
    boolean isContainKeys(KvMainData data) {
        return true;
    }

    /**
     * Replaces the request's keys with a rebuilt copy in which every empty qualifier becomes
     * "common". This mutates the caller's KvMainData before the base class builds the insert. Key
     * and owner id are copied unchanged, even when empty.
     */
    @Override
    Optional<InsertMethodData> getInsertMethodData(KvMainData data, KvControls controls) {
        EntitiesCommonKeys commonKeys = data.getEntitiesCommonKeys();
        if (commonKeys == null) {
            return Optional.empty();
        }

        EntitiesCommonKeys.EntitiesCommonKeysBuilder builder = EntitiesCommonKeys.builder();
        builder.key(commonKeys.getKey())
            .ownerId(commonKeys.getOwnerId())
            .exkey1(TextUtils.isEmpty(commonKeys.getExkey1()) ? DEFAULT_VALUE : commonKeys.getExkey1())
            .exkey2(TextUtils.isEmpty(commonKeys.getExkey2()) ? DEFAULT_VALUE : commonKeys.getExkey2())
            .exkey3(TextUtils.isEmpty(commonKeys.getExkey3()) ? DEFAULT_VALUE : commonKeys.getExkey3())
            .lang(TextUtils.isEmpty(commonKeys.getLang()) ? DEFAULT_VALUE : commonKeys.getLang())
            .location(TextUtils.isEmpty(commonKeys.getLocation()) ? DEFAULT_VALUE : commonKeys.getLocation());
        data.setEntitiesCommonKeys(builder.build());
        return super.getInsertMethodData(data, controls);
    }

    @Override
    boolean tableInfoWhiteListCheck(String tableName, Map<String, String> map) {
        return true;
    }

    /**
     * Always starts with key and owner_id, then adds one "= ?" term for each non-empty qualifier
     * in the fixed order exkey1, exkey2, exkey3, language, location. For example, key "k", owner
     * "o" and lang "en" give "key = ? and owner_id = ? and language = ?". Returns empty under the
     * same conditions as getSelectionArgs.
     */
    @Override
    Optional<String> getSelection(KvMainData data) {
        EntitiesCommonKeys commonKeys = data.getEntitiesCommonKeys();
        if (commonKeys == null || TextUtils.isEmpty(commonKeys.getKey())
            || TextUtils.isEmpty(commonKeys.getOwnerId())) {
            return Optional.empty();
        }
        StringBuilder select = new StringBuilder();
        select.append("key").append(" = ?");
        select.append(" and ").append("owner_id").append(" = ?");
        if (!TextUtils.isEmpty(commonKeys.getExkey1())) {
            select.append(" and ").append("exkey1").append(" = ?");
        }
        if (!TextUtils.isEmpty(commonKeys.getExkey2())) {
            select.append(" and ").append("exkey2").append(" = ?");
        }
        if (!TextUtils.isEmpty(commonKeys.getExkey3())) {
            select.append(" and ").append("exkey3").append(" = ?");
        }
        if (!TextUtils.isEmpty(commonKeys.getLang())) {
            select.append(" and ").append("language").append(" = ?");
        }
        if (!TextUtils.isEmpty(commonKeys.getLocation())) {
            select.append(" and ").append("location").append(" = ?");
        }
        return Optional.of(select.toString());
    }

    /**
     * Adds values in exactly the order getSelection adds placeholders and skips the same empty
     * fields. Changing one method without the other would bind values to the wrong columns. For
     * the example above the result is ["k", "o", "en"].
     */
    @Override
    Optional<String[]> getSelectionArgs(KvEntitiesMetadata metadata, KvMainData data) {
        EntitiesCommonKeys commonKeys = data.getEntitiesCommonKeys();
        if (commonKeys == null || TextUtils.isEmpty(commonKeys.getKey())
            || TextUtils.isEmpty(commonKeys.getOwnerId())) {
            return Optional.empty();
        }
        List<String> stringArrayList = new ArrayList<>();
        stringArrayList.add(commonKeys.getKey());
        stringArrayList.add(commonKeys.getOwnerId());
        if (!TextUtils.isEmpty(commonKeys.getExkey1())) {
            stringArrayList.add(commonKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(commonKeys.getExkey2())) {
            stringArrayList.add(commonKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(commonKeys.getExkey3())) {
            stringArrayList.add(commonKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(commonKeys.getLang())) {
            stringArrayList.add(commonKeys.getLang());
        }
        if (!TextUtils.isEmpty(commonKeys.getLocation())) {
            stringArrayList.add(commonKeys.getLocation());
        }

        return Optional.of(stringArrayList.toArray(new String[0]));
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        return KvDataHandler.handleResult(values);
    }
}
