/*
 * Turns a key-value request item into operation descriptions for a local database table: insert,
 * update, query and delete objects that carry a table name, column values, a parameterised
 * selection with its arguments and, for queries, a paging limit. The table name is the item's data
 * type. Its entity keys become both the columns of a row and the equality conditions of a
 * selection, so getSelection and getSelectionArgs must walk the same map in the same order. Each
 * builder first checks the keys against the table's allowed fields from KvContract, and any failed
 * check returns empty instead of throwing. Subclasses override the row, selection and check hooks,
 * and the builders here call those overrides.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.security.KeyManagement;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.kv.KvContract;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data dao for local kv data operate.
 *
 */
public abstract class BaseKvLocalDataDao extends BaseKvLocalDao {
    private static final String TAG = "BaseKvLocalDataDao";

    // length of the trailing " and " cut off from the built selection
    private static final int ENTITIES_SELECTION_SPLIT_NUM = 5;

    // preference key marking whether the database has been migrated
    private static final String IS_DATABASE_TRANSFERRED = "is_database_transferred";

    /**
     * Returns true as soon as any returned value matches both the item's value and its data
     * version. A null response, a null item or an empty value list gives false. For example, a
     * stored "x" at version 3 matches a returned "x" at version 3 but not "x" at version 4.
     */
    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData result, KvEntitiesMetadata entitiesMetadata, KvMainData kvMainData) {
        Logger.info(TAG, "checkIdsDataIsEqual");
        if (result == null || kvMainData == null) {
            return false;
        }
        List<KvMainData.IdsDataValues> dataTypeList = result.getIdsDataValues();
        if (dataTypeList == null || dataTypeList.isEmpty()) {
            return false;
        }

        for (KvMainData.IdsDataValues idsDataValues : dataTypeList) {
            // check if the data values and data version are same
            if (kvMainData.getIdsDataValues().getValue().equals(idsDataValues.getValue())
                    && kvMainData.getIdsDataValues().getDataVersion() == idsDataValues.getDataVersion()) {
                Logger.info(TAG, "same data");
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one row from the entity keys, used as column names, plus value, encrypt_mode,
     * data_version and update_time. It also adds ttl_time when a positive ttl is given. The result
     * is empty when there are no keys, no data values, an empty value, an empty table name or a table
     * without a default encrypt mode.
     */
    Optional<ContentValues> getContentValues(KvMainData dataItem, KvControls controls) {
        Logger.info(TAG, "get content values");
        String tableName = dataItem.getDataType();
        ContentValues values = new ContentValues();
        Map<String, String> entitiesKeys = dataItem.getEntitiesKeys();
        KvMainData.IdsDataValues idsDataValues = dataItem.getIdsDataValues();

        // entitiesKeys and values can not be empty
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null) {
            return Optional.empty();
        }
        if (TextUtils.isEmpty(idsDataValues.getValue()) || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }

        // iterate entitieskeyValues to put key value pair
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        // table default encrypt mode; a table without one gives no row
        final String kvValue = idsDataValues.getValue();
        Integer defaultEncryptMode = KvContract.getValueDefaultEncryptMap().get(tableName);
        if (defaultEncryptMode == null) {
            return Optional.empty();
        }
        int encryptMode = defaultEncryptMode;

        // controls may only change the mode when the table default is not encrypted
        if (controls != null) {
            // A table default of 1 stays 1 whatever the controls say. A table default of 0 becomes
            // 1 when the controls mode is 1 and stays 0 when it is 0.
            encryptMode = encryptMode == 1 ? encryptMode : controls.getEncryptedMode();
        }

        // Read from shared preferences on every call; it defaults to false when the flag was never
        // written.
        boolean isDatabaseTransferred = Container.getCurrent()
                .getComponent(ISpUtil.class)
                .getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, false);

        // the value is only encrypted here while the database has not been migrated
        if (encryptMode == 1 && !isDatabaseTransferred) {
            // The key is fetched from the keystore under the ids_keystore_secret alias, and the
            // AES-GCM output replaces the plain value. encrypt_mode 1 is written in both branches,
            // so after migration a plain value is stored with mode 1.
            values.put("value",
                    EncryptAndDecryptCalculator.encryptMsg(kvValue, KeyManagement.getSecretKeyFromKeyStore("ids_keystore_secret",
                    null), EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING));
            values.put("encrypt_mode", encryptMode);
        } else {
            values.put("value", kvValue);
            values.put("encrypt_mode", encryptMode);
        }

        values.put("data_version", idsDataValues.getDataVersion());
        // update_time is the current wall-clock time in milliseconds.
        values.put("update_time", System.currentTimeMillis());
        // set expiry time when a ttl is given
        if (controls != null && controls.getTtl() > 0) {
            // A ttl of 60000 written at time T stores T + 60000, in the units of
            // System.currentTimeMillis.
            values.put("ttl_time", controls.getTtl() + System.currentTimeMillis());
        }
        return Optional.of(values);
    }

    /**
     * Without entity keys the result carries only the table name, with no selection and no
     * whitelist check. With keys, every key must be an allowed field of the table, and the
     * selection gets one placeholder per key.
     */
    @Override
    Optional<DeleteMethodData> getDeleteMethodData(KvEntitiesMetadata entitiesMetadata, KvMainData dataItem,
            KvControls controls) {
        final String tableName = dataItem.getDataType();

        DeleteMethodData deleteData = new DeleteMethodData();
        deleteData.setTableName(tableName);

        if (isContainKeys(dataItem)) {
            // table whitelist check
            if (!tableInfoWhiteListCheck(tableName, dataItem.getEntitiesKeys())) {
                Logger.error(TAG, "getDeleteMethodData: tableInfoWhiteListCheck failed");
                return Optional.empty();
            }

            Optional<String> selection = getSelection(dataItem);
            Optional<String[]> selectionArg = getSelectionArgs(entitiesMetadata, dataItem);

            if (!selection.isPresent() || !selectionArg.isPresent()) {
                Logger.error(TAG, "getDeleteMethodData: selection is empty");
                return Optional.empty();
            }
            deleteData.setSelection(selection.get());
            deleteData.setSelectionArgs(selectionArg.get());
        }

        return Optional.of(deleteData);
    }

    @Override
    Optional<InsertMethodData> getInsertMethodData(KvMainData dataItem, KvControls controls) {
        // The whitelist check runs before the row is built, so a key that is not a field of the
        // table gives empty even when its value is valid. getContentValues is resolved on the
        // runtime type, so a subclass supplies its own row here.
        if (!tableInfoWhiteListCheck(dataItem.getDataType(), dataItem.getEntitiesKeys())) {
            Logger.error(TAG, "getInsertMethodData: tableInfoWhiteListCheck failed");
            return Optional.empty();
        }

        Optional<ContentValues> contentValues = getContentValues(dataItem, controls);
        if (!contentValues.isPresent()) {
            Logger.error(TAG, "getInsertMethodData: content values check error");
            return Optional.empty();
        }

        InsertMethodData insertData = new InsertMethodData();
        insertData.setTableName(dataItem.getDataType());
        insertData.setColumnValues(new AndroidColumnValues(contentValues.get()));
        return Optional.of(insertData);
    }

    @Override
    Optional<QueryMethodData> getQueryMethodData(KvEntitiesMetadata entitiesMetadata, KvMainData dataItem,
            KvControls controls) {
        final String tableName = dataItem.getDataType();

        QueryMethodData queryData = new QueryMethodData();
        queryData.setTableName(tableName);

        // set table field through table name in map
        queryData.setTargetField(KvContract.getTargetFieldsMap().get(tableName));
        if (isContainKeys(dataItem)) {
            // table whitelist check
            if (!tableInfoWhiteListCheck(tableName, dataItem.getEntitiesKeys())) {
                Logger.error(TAG, "getQueryMethodData: tableInfoWhiteListCheck failed");
                return Optional.empty();
            }

            Optional<String> selection = getSelection(dataItem);
            Optional<String[]> selectionArg = getSelectionArgs(entitiesMetadata, dataItem);
            if (TextUtils.isEmpty(tableName) || !selection.isPresent() || !selectionArg.isPresent()) {
                Logger.error(TAG, "getQueryMethodData: tableName or selection is empty");
                return Optional.empty();
            }
            queryData.setSelection(selection.get());
            queryData.setSelectionArgs(selectionArg.get());
        }

        // set sort order for query method
        int limit = 0;
        int startIndex = 0;
        if (controls != null) {
            limit = controls.getLimit();
            startIndex = controls.getNextCursor();
        }

        // Paging applies only with a positive limit and a non-negative cursor. For example, limit
        // 20 and cursor 40 give the sort order {"limit":"40,20"}, with the offset first and the
        // count second.
        if (limit > 0 && startIndex >= 0) {
            final String queryLimit = "limit";
            JSONObject sortOrder = new JSONObject();
            try {
                sortOrder.put(queryLimit, String.format(Locale.ENGLISH, "%d,%d", startIndex, limit));
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException");
            }
            queryData.setSortOrder(sortOrder.toString());
        }

        return Optional.of(queryData);
    }

    /**
     * Joins one "column = ?" condition per entity key and then cuts off the trailing
     * five-character " and ". Keys a and b give "a = ? and b = ?".
     */
    Optional<String> getSelection(KvMainData dataItem) {
        Map<String, String> entitiesKeys = dataItem.getEntitiesKeys();

        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }

        StringBuilder selectionBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            selectionBuilder.append(entry.getKey()).append(" = ? and ");
        }
        int length = selectionBuilder.length();
        return Optional.of(selectionBuilder.substring(0, length - ENTITIES_SELECTION_SPLIT_NUM));
    }

    /**
     * Lists the key values in the map's iteration order, which must match the placeholders from
     * getSelection; keys a=1 and b=2 give ["1", "2"]. The metadata argument is not read here.
     */
    Optional<String[]> getSelectionArgs(KvEntitiesMetadata entitiesMetadata, KvMainData dataItem) {
        Map<String, String> entitiesKeys = dataItem.getEntitiesKeys();

        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }

        List<String> selectionList = new ArrayList<>(entitiesKeys.size());
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            selectionList.add(entry.getValue());
        }
        return Optional.of(selectionList.toArray(new String[selectionList.size()]));
    }

    /**
     * Unlike query and delete, update requires entity keys, because the whitelist check fails on
     * an empty map. The same keys are written as columns and also used to select the rows to
     * update.
     */
    @Override
    Optional<UpdateMethodData> getUpdateMethodData(KvMainData dataItem, KvControls controls) {
        if (!tableInfoWhiteListCheck(dataItem.getDataType(), dataItem.getEntitiesKeys())) {
            Logger.error(TAG, "tableInfoWhiteListCheck failed");
            return Optional.empty();
        }

        Optional<String> selection = getSelection(dataItem);
        Optional<String[]> selectionArgs = getSelectionArgs(null, dataItem);

        if (!selection.isPresent() || !selectionArgs.isPresent()) {
            Logger.error(TAG, "getUpdateMethodData: selection or selection args check error");
            return Optional.empty();
        }

        Optional<ContentValues> contentValues = getContentValues(dataItem, controls);
        if (!contentValues.isPresent()) {
            Logger.error(TAG, "getUpdateMethodData: content values check error");
            return Optional.empty();
        }

        UpdateMethodData updateData = new UpdateMethodData();
        updateData.setTableName(dataItem.getDataType());
        updateData.setColumnValues(new AndroidColumnValues(contentValues.get()));
        updateData.setSelection(selection.get());
        updateData.setSelectionArgs(selectionArgs.get());
        return Optional.of(updateData);
    }

    boolean isContainKeys(KvMainData kvMainData) {
        Map<String, String> entitiesKeys = kvMainData.getEntitiesKeys();
        return entitiesKeys != null && !entitiesKeys.isEmpty();
    }

    /**
     * Passes only when the table has a non-empty field set in KvContract and every entity key is
     * in it; an empty table name or no keys fails. For example, keys {id, name} pass against
     * fields {id, name, value}, while adding key age fails.
     */
    boolean tableInfoWhiteListCheck(String tableName, Map<String, String> entitiesKeys) {
        if (TextUtils.isEmpty(tableName) || entitiesKeys == null || entitiesKeys.isEmpty()) {
            return false;
        } else {
            Set<String> tableField = KvContract.getTableinfoMap().get(tableName);
            if (tableField == null || tableField.isEmpty()) {
                return false;
            }
            for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
                if (!tableField.contains(entry.getKey())) {
                    return false;
                }
            }
        }
        return true;
    }
}
