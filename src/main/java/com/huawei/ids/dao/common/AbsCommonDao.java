/*
 * Base data-access layer that turns field-metadata-driven requests into ContentResolver update,
 * query and delete calls and wraps the results in IdsCommonResponseData. Subclasses supply the
 * URI, the selection and a white-list check for each table. getInsertMethod, getUpdateMethod and
 * getDeleteMethod build the request objects, and getContentValues encrypts the values of fields
 * whose encrypt mode is 1. query first runs a one-time re-encryption pass for the voice user data
 * table, then reads at most 500 rows and decrypts the marked fields through handleQueryResult.
 * getSortOrder packs paging and ordering into a JSON string that is passed to the provider as the
 * sort order.
 */
package com.huawei.ids.dao.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.ContextUtils;
import com.huawei.hiai.utils.SharedPreferenceUtils;

import galnorix.hiaia.galnorix.galnorix.hiaia.SelectionItem;
import galnorix.hiaia.galnorix.galnorix.galnorix.DeleteMethod;
import galnorix.hiaia.galnorix.galnorix.galnorix.InsertMethod;
import galnorix.hiaia.galnorix.galnorix.galnorix.QueryMethod;
import galnorix.hiaia.galnorix.galnorix.galnorix.UpdateMethod;
import galnorix.hiaia.galnorix.galnorix.hiaid.KvSyncDao;
import galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.UpdateRequest;
import galnorix.hiaia.galnorix.hiaic.KvSyncDaoFactory;
import galnorix.hiaia.galnorix.hiaih.EntityField;
import galnorix.hiaia.galnorix.hiaih.EntityMetadata;
import galnorix.hiaia.galnorix.hiaih.MetadataRegistry;
import galnorix.hiaia.galnorix.hiaii.DataUtils;
import galnorix.hiaia.galnorix.hiaii.ResponseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsCommonDao {
    private static final String TAG = "AbsCommonDao";

    /**
     * Performs a one-time re-encryption of rows already stored in the t_ids_kv_voice_user_data
     * table, guarded by a SharedPreferences flag so that later queries skip the work.
     */
    private static class VaUserDataEncryptHandler {
        private static final String HAS_VA_USER_DATA_ENCRYPTED = "hasVaUserDataEncrypted";
        private static final String NEED_ENCRYPT_FIELD = "value";
        /**
         * volatile is required for the double-checked locking in getInstance, so another thread
         * never sees a partly constructed instance.
         */
        private static volatile VaUserDataEncryptHandler sInstance = null;

        private VaUserDataEncryptHandler() {
        }

        private static VaUserDataEncryptHandler getInstance() {
            if (sInstance == null) {
                synchronized (VaUserDataEncryptHandler.class) {
                    if (sInstance == null) {
                        sInstance = new VaUserDataEncryptHandler();
                    }
                }
            }
            return sInstance;
        }

        /**
         * synchronized on the single instance, so two concurrent queries cannot both pass the flag
         * check and run the pass twice.
         */
        private synchronized void execute(String tableName, EntityMetadata metadata) {
            HiAILog.d(AbsCommonDao.TAG, "handleVaUserDataEncrypt");
            if (!"t_ids_kv_voice_user_data".equals(tableName)) {
                return;
            }
            // Once the flag is true, every later call returns here.
            if (SharedPreferenceUtils.getBoolean(ContextUtils.getContext(), HAS_VA_USER_DATA_ENCRYPTED, false)) {
                return;
            }
            // The pass only runs when the table metadata has a field named "value"; otherwise the
            // flag stays false and this check repeats on every query of that table.
            for (EntityField field : metadata.getFields()) {
                if (NEED_ENCRYPT_FIELD.equals(field.getName())) {
                    // The flag is written before updateOldVaData runs, so the pass is attempted
                    // once whatever its outcome.
                    SharedPreferenceUtils.putBoolean(ContextUtils.getContext(), HAS_VA_USER_DATA_ENCRYPTED, true);
                    updateOldVaData(metadata, field);
                    return;
                }
            }
        }

        private void updateOldVaData(EntityMetadata metadata, EntityField field) {
            HiAILog.d(AbsCommonDao.TAG, "updateOldVaData");
            Optional<KvSyncDao> kvSyncDaoOptional = KvSyncDaoFactory.getKvSyncDao("local",
                    "t_kv_sync_property");
            if (!kvSyncDaoOptional.isPresent()) {
                HiAILog.e(AbsCommonDao.TAG, "get kv sync dao failed");
                return;
            }
            // read the old rows unencrypted, then write them back with encryption enabled
            updateEncryptMode(0, metadata, field);
            IdsCommonResponseData queryRet = kvSyncDaoOptional.get().queryWholeTable("t_ids_kv_voice_user_data",
                    "CE");
            // The mode is set back to 1 before the result checks, so none of the early returns
            // below leaves the field at mode 0 in the registry.
            updateEncryptMode(1, metadata, field);
            if (queryRet == null) {
                HiAILog.e(AbsCommonDao.TAG, "query from db get null");
                return;
            }
            if (queryRet.getRetCode() != 0) {
                HiAILog.e(AbsCommonDao.TAG,
                        "query from db fail, retCode: " + queryRet.getRetCode() + ", description: "
                                + queryRet.getDescription());
                return;
            }
            List<Map<String, Object>> queryResult = queryRet.getDataValues();
            // Each row map from the read is reused unchanged as the update values, with one update
            // call per row, and the update results are not inspected.
            for (Map<String, Object> result : queryResult) {
                UpdateRequest request = new UpdateRequest();
                request.setTableName("t_ids_kv_voice_user_data");
                request.setValues(result);
                kvSyncDaoOptional.get().update(request, "CE");
            }
        }

        /**
         * Changes the shared EntityField in place and re-registers its metadata under the voice
         * user data table name, so lookups through MetadataRegistry see the new mode.
         */
        private void updateEncryptMode(int mode, EntityMetadata metadata, EntityField field) {
            field.setEncryptMode(mode);
            MetadataRegistry.getInstance().getTables().put("t_ids_kv_voice_user_data", metadata);
        }
    }

    /**
     * Reads one column of the current cursor row into resultMap under the field name. With encrypt
     * mode 1, a non-empty value goes through DataUtils.decryptAndPut, and a false result there
     * makes handleQueryResult abort the whole query. An empty string is stored as it is, matching
     * the "" that getContentValues writes for allowed-empty encrypted fields.
     */
    private boolean decryptFieldEntity(EntityField field, Map<String, Object> resultMap, Cursor cursor) {
        String fieldName = field.getName();
        Object value;
        int columnIndex = field.getColumnIndex();
        int encryptMode = field.getEncryptMode();
        value = DataUtils.getCursorValue(cursor, columnIndex, fieldName).orElse(null);
        if (encryptMode == 1 && !"".equals(value)) {
            if (!DataUtils.decryptAndPut(resultMap, value, fieldName)) {
                return false;
            }
        } else {
            resultMap.put(fieldName, value);
        }
        return true;
    }

    /**
     * Builds ContentValues for an insert or update by matching each key in valueMap to a field in
     * entityFieldList. It returns empty when either input is null or empty, when any key has no
     * matching field, or when encryption yields "". Auto-increment fields are skipped, so a
     * caller-supplied id never reaches the provider. Example: for {id:5, value:"x"}, where id is
     * auto-increment and value has mode 1, the result holds one entry, value mapped to the
     * encrypted "x".
     */
    private Optional<ContentValues> getContentValues(List<EntityField> entityFieldList, Map<String, Object> valueMap) {
        boolean isValidParam = (entityFieldList == null) || (valueMap == null) || (entityFieldList.isEmpty())
                || (valueMap.isEmpty());
        if (isValidParam) {
            HiAILog.e(TAG, "getContentValues param invalid");
            return Optional.empty();
        }
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> value : valueMap.entrySet()) {
            Optional<EntityField> entityField = entityFieldList.stream()
                    .filter(obj -> obj.getName().equals(value.getKey()))
                    .findFirst();
            if (!entityField.isPresent()) {
                HiAILog.e(TAG, "value key invalid");
                return Optional.empty();
            }
            if (entityField.get().isAutoIncrement()) {
                continue;
            }
            if (entityField.get().getEncryptMode() == 1) {
                // An allowed-empty encrypted field whose text is null or empty is stored as ""
                // without encryption, and decryptFieldEntity later passes it through unchanged.
                if (entityField.get().isAllowEmpty()
                        && TextUtils.isEmpty((CharSequence) DataUtils.getStringValue(value.getValue()).orElse(null))) {
                    contentValues.put(value.getKey(), "");
                    continue;
                }
                String encryptionData = DataUtils.encryptEntryValue(value);
                // Here "" means encryption failed, so one bad value rejects the whole map.
                if ("".equals(encryptionData)) {
                    HiAILog.e(TAG, "encryption data failed");
                    return Optional.empty();
                }
                contentValues.put(value.getKey(), encryptionData);
            } else {
                contentValues.put(value.getKey(), (String) DataUtils.getStringValue(value.getValue()).orElse(null));
            }
        }
        return Optional.of(contentValues);
    }

    /**
     * With a column projection, keeps only the metadata fields named in it, in metadata order. A
     * null projection keeps every field, in line with a ContentResolver query with null columns
     * returning all columns.
     */
    private List<EntityField> getRequiredFields(EntityMetadata tableMetadata, String[] columnItem) {
        List<EntityField> allFieldList = tableMetadata.getFields();
        if (columnItem != null) {
            return allFieldList.stream()
                    .filter(field -> Arrays.asList(columnItem).contains(field.getName()))
                    .collect(Collectors.toList());
        }
        return allFieldList;
    }

    /**
     * Walks every cursor row and builds one map per row from the listed fields. A single
     * decryption failure discards all rows gathered so far and returns an error. An empty field
     * list counts as an invalid parameter, so a projection that names no known field gives
     * invalidParam rather than empty rows.
     */
    private IdsCommonResponseData handleQueryResult(List<EntityField> unpackFieldList, Cursor cursor) {
        if (unpackFieldList == null || cursor == null || unpackFieldList.isEmpty()) {
            HiAILog.e(TAG, "handleQueryResult param invalid");
            return ResponseFactory.invalidParam();
        }

        List<Map<String, Object>> resultList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> resultMap = new HashMap<>();
            for (EntityField field : unpackFieldList) {
                boolean ret = decryptFieldEntity(field, resultMap, cursor);
                if (!ret) {
                    return ResponseFactory.error();
                }
            }
            resultList.add(resultMap);
        }
        HiAILog.i(TAG, "handleQueryResult succeed, size:" + resultList.size());
        return ResponseFactory.successWithData(resultList);
    }

    protected abstract SelectionItem getSelectionItem(SearchCriteria keyCondition);

    protected abstract SelectionItem getSelectionItem(String tableName, Map<String, Object> values);

    protected abstract Optional<Uri> getUri(String tableName, String key);

    protected abstract boolean tableInfoWhiteListCheck(String tableInfoName, Map<String, Object> values);

    protected IdsCommonResponseData insert() {
        HiAILog.e(TAG, "not support this operation");
        return null;
    }

    /**
     * Applies a prepared UpdateMethod to the URI the subclass resolves for the table and databus.
     * A missing URI gives invalidParam, and any row count of zero or more, including zero matched
     * rows, counts as success.
     */
    protected IdsCommonResponseData update(String tableInfoName, String databus, UpdateMethod updateMethod) {
        Optional<Uri> uri = getUri(tableInfoName, databus);
        if (!uri.isPresent()) {
            return ResponseFactory.invalidParam();
        }

        int updateRows = ContextUtils.getContext().getContentResolver()
                .update(uri.get(), updateMethod.getContentValues(), updateMethod.getSelection(),
                        updateMethod.getSelectionArgs());
        if (updateRows <= -1) {
            HiAILog.i(TAG, "data local update result error");
            return ResponseFactory.error();
        }
        return ResponseFactory.success();
    }

    protected IdsCommonResponseData query(String tableInfoName, String databus, QueryMethod method,
            EntityMetadata tableInfo) {
        // Runs for every table name, but execute returns at once unless the name is the voice user
        // data table and the migration flag is unset.
        VaUserDataEncryptHandler.getInstance().execute(tableInfoName, tableInfo);
        Optional<Uri> uri = getUri(tableInfoName, databus);
        if (!uri.isPresent()) {
            HiAILog.e(TAG, "get uri failed");
            return ResponseFactory.invalidParam();
        }
        Cursor cursor = ContextUtils.getContext().getContentResolver()
                .query(uri.get(), method.getColumns(),
                        method.getSelection(), (String[]) method.getSelectionArgs().orElse(null),
                        method.getSortOrder());
        if (cursor == null) {
            HiAILog.e(TAG, "query error");
            return ResponseFactory.error();
        }
        // More than 500 rows are refused outright rather than truncated, and the cursor is closed
        // here because this path returns before the normal close. Example: 501 rows give
        // overLimit, while 500 rows are decoded.
        if (cursor.getCount() > 500) {
            HiAILog.e(TAG, "Maximum number of queries exceeded");
            DataUtils.closeCursor(cursor);
            return ResponseFactory.overLimit();
        }
        // The projection in method decides which fields are decoded, so column names must match
        // the metadata field names or those columns are dropped.
        IdsCommonResponseData result = handleQueryResult(getRequiredFields(tableInfo, method.getColumns()), cursor);
        DataUtils.closeCursor(cursor);
        return result;
    }

    protected IdsCommonResponseData delete(String tableInfoName, String databus, DeleteMethod request) {
        Optional<Uri> uri = getUri(tableInfoName, databus);
        if (!uri.isPresent()) {
            return ResponseFactory.invalidParam();
        }
        int deleteRows = ContextUtils.getContext().getContentResolver()
                .delete(uri.get(), request.getSelection(), request.getSelectionArgs());
        // -1 is the only failure value checked; any other count, including zero, is logged and
        // reported as success.
        if (deleteRows == -1) {
            HiAILog.i(TAG, "data local delete result error");
            return ResponseFactory.error();
        }
        HiAILog.i(TAG, "delete succeed, deletions:" + deleteRows);
        return ResponseFactory.success();
    }

    /**
     * Converts values through getContentValues and copies the subclass's selection. An empty
     * selection string or an empty args array becomes null, and a null selection means no WHERE
     * clause for the ContentResolver call.
     */
    protected Optional<UpdateMethod> getUpdateMethod(List<EntityField> entityFieldList, Map<String, Object> values,
            String tableInfoName, SelectionItem request) {
        Optional<ContentValues> contentValues = getContentValues(entityFieldList, values);
        if (!contentValues.isPresent()) {
            HiAILog.e(TAG, "content values check error");
            return Optional.empty();
        }
        UpdateMethod updateMethod = new UpdateMethod();
        updateMethod.setTableName(tableInfoName);
        updateMethod.setContentValues(contentValues.get());
        updateMethod.setSelection(request.getSelection().isEmpty() ? null : request.getSelection());
        updateMethod.setSelectionArgs(request.getSelectionArgs().length == 0 ? null : request.getSelectionArgs());
        return Optional.of(updateMethod);
    }

    protected Optional<InsertMethod> getInsertMethod(List<EntityField> entityFieldList, Map<String, Object> values,
            String tableInfoName) {
        Optional<ContentValues> contentValues = getContentValues(entityFieldList, values);
        if (!contentValues.isPresent()) {
            HiAILog.e(TAG, "content values check error");
            return Optional.empty();
        }
        InsertMethod insertMethod = new InsertMethod();
        insertMethod.setTableName(tableInfoName);
        insertMethod.setContentValues(contentValues.get());
        return Optional.of(insertMethod);
    }

    /**
     * Never checks its inputs and always returns a present Optional; as with updates, an empty
     * selection becomes null and so carries no WHERE clause.
     */
    protected Optional<DeleteMethod> getDeleteMethod(String tableInfoName, SelectionItem request) {
        DeleteMethod deleteMethod = new DeleteMethod();
        deleteMethod.setTableName(tableInfoName);
        deleteMethod.setSelection(request.getSelection().isEmpty() ? null : request.getSelection());
        deleteMethod.setSelectionArgs(request.getSelectionArgs().length == 0 ? null : request.getSelectionArgs());
        return Optional.of(deleteMethod);
    }

    /**
     * Encodes paging and ordering as JSON in the sort-order string. The limit key is written as
     * "offset,limit" only when limit > 0 and offset >= 0. An explicit sort column is used
     * verbatim, while the default column gets " DESC" appended. Example: limit 10, offset 20, a
     * null sort column and default "time" give limit "20,10" and orderBy "time DESC". A
     * JSONException keeps whatever keys were already added.
     */
    protected String getSortOrder(int limit, int offset, String sortByColumnName, String defaultSortByColumnName) {
        JSONObject object = new JSONObject();
        try {
            if (limit > 0 && offset >= 0) {
                object.put("limit", String.format(Locale.ENGLISH, "%d,%d", offset, limit));
            }
            if (!TextUtils.isEmpty(sortByColumnName)) {
                object.put("orderBy", sortByColumnName);
            } else if (!TextUtils.isEmpty(defaultSortByColumnName)) {
                object.put("orderBy", defaultSortByColumnName + " DESC");
            }
        } catch (JSONException e) {
            HiAILog.w(TAG, "getSortOrder JSONException");
        }
        return object.toString();
    }
}
