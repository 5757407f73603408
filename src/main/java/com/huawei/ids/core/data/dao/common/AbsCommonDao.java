/*
 * Shared base for table DAOs that runs insert, update, delete and query through an IResolver,
 * against a URI from the subclass's getUri. Writes turn a field-to-value map into ColumnValues,
 * skipping increment keys and encrypting fields whose encrypt mode is "1"; queries read each
 * cursor row back into a map and decrypt those fields. Writes with a positive row count are
 * recorded in AllOperationRecord on a background thread. Subclasses supply the URI, the whitelist
 * check, the insert data and the selections.
 */
package com.huawei.ids.core.data.dao.common;

import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.SelectionItem;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.data.report.AllOperationRecord;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * DAO common method extraction class
 *
 */
public abstract class AbsCommonDao {
    private static final String TAG = "AbsCommonDao";

    /**
     * Taken once from the current Container in the constructor; every insert, update, delete and
     * query goes through it.
     */
    private final IResolver resolver;

    private final ISpUtil spUtil;

    public AbsCommonDao() {
        resolver = Container.getCurrent().getComponent(IResolver.class);
        spUtil = Container.getCurrent().getComponent(ISpUtil.class);
    }

    /**
     * Reads one field of the current cursor row by its declared type and stores it in the row map
     * under the field name; when getFieldValue gives no value, null is used.
     */
    private void decryptFieldEntity(
        FieldEntity fieldEntity, Map<String, Object> onemapValues, RowValues rowValues) {
        String field = fieldEntity.getName();
        String fieldTypeStr = fieldEntity.getType();
        String needEncryptStr = fieldEntity.getEncryptMode();
        Object decryptedValue =
            DaoUtil.getFieldValue(rowValues, fieldTypeStr, field).orElse(null);
        // Only the empty string skips decryption of an encrypted field, so a null value still goes
        // to DaoUtil.decryptValues, which is handed the map and field name.
        if ("1".equals(needEncryptStr) && !"".equals(decryptedValue)) {
            DaoUtil.decryptValues(onemapValues, decryptedValue, field);
        } else {
            onemapValues.put(field, decryptedValue);
        }
    }

    /**
     * Every map key must name a table field, otherwise PARAM_INVALID is thrown; increment-key
     * fields are left out. For example, fields id (increment) and name with map {id: 5, name: "a"}
     * yield values holding only name.
     */
    private ColumnValues getColumnValues(List<FieldEntity> fieldEntities, Map<String, Object> mapValues) {
        if (fieldEntities == null || mapValues == null || fieldEntities.isEmpty() || mapValues.isEmpty()) {
            Logger.error(TAG, "getColumnValues param invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "getColumnValues param invalid");
        }

        ColumnValues columnValues = Container.getCurrent().getComponent(ColumnValues.class).newInstance();
        for (Map.Entry<String, Object> item : mapValues.entrySet()) {
            FieldEntity fieldEntity = fieldEntities.stream().filter(field -> field.getName().equals(item.getKey()))
                    .findFirst().orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "value key invalid"));
            if (fieldEntity.isIncrementKey()) {
                continue;
            }
            handleFieldEncrypt(fieldEntity, item, columnValues);
        }
        return columnValues;
    }

    /**
     * A null array means all table fields; otherwise fields whose names appear in the array are
     * kept in table order and unknown names are dropped. For example, fields [a, b, c] with array
     * [c, x] give [c].
     */
    private List<FieldEntity> getRequiredFields(TableEntity tableInfo, String[] field) {
        List<FieldEntity> fieldInfo = tableInfo.getAllFields();
        return field != null ? fieldInfo.stream().filter(data -> Arrays.asList(field).contains(data.getName()))
                .collect(Collectors.toList()) : fieldInfo;
    }

    /**
     * For an encrypted field whose allowNull parses as true, a value that converts to a blank
     * string is stored as "" without encryption. Other encrypted values go through
     * DaoUtil.encryptValues, and unencrypted values are stored as their string form, or null.
     */
    private void handleFieldEncrypt(
        FieldEntity fieldEntity, Map.Entry<String, Object> item, ColumnValues columnValues) {
        if ("1".equals(fieldEntity.getEncryptMode())) {
            if (Boolean.parseBoolean(fieldEntity.getAllowNull())) {
                String valuesObj2Str = DaoUtil.convertObj2Str(item.getValue()).orElse(null);
                if (StringUtils.isBlank(valuesObj2Str)) {
                    columnValues.putString(item.getKey(), "");
                    return;
                }
            }
            columnValues.putString(item.getKey(), DaoUtil.encryptValues(item));
        } else {
            columnValues.putString(item.getKey(), DaoUtil.convertObj2Str(item.getValue()).orElse(null));
        }
    }

    /**
     * Builds one map per cursor row, keyed by the fieldInfo names; a cursor with no rows succeeds
     * with an empty list. An empty fieldInfo, as when no requested column matches the table,
     * throws PARAM_INVALID. The cursor is not closed here.
     */
    private CommonResponseData handleQueryResult(List<FieldEntity> fieldInfo, RowValues cursor) {
        if (fieldInfo == null || cursor == null || fieldInfo.isEmpty()) {
            Logger.error(TAG, "handleQueryResult param invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "handleQueryResult param invalid");
        }
        List<Map<String, Object>> queryResult = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> onemapValues = new HashMap<>();
            for (FieldEntity fieldEntity : fieldInfo) {
                decryptFieldEntity(fieldEntity, onemapValues, cursor);
            }
            queryResult.add(onemapValues);
        }
        Logger.info(TAG, "handleQueryResult succeed, size:%d", queryResult.size());
        return new CommonResponseData(IdsStatusCode.SUCCEED, queryResult);
    }

    /**
     * Only a resolver result of -1 fails; any other count, including 0, succeeds, but
     * refreshTableOperationRecordToSp records nothing unless the count is positive.
     */
    protected CommonResponseData delete(String packageName, String tableName,
                                        String orgId, DeleteMethodData deleteMethodData) {
        IUri uri = getUri(tableName, orgId);
        int deletions = resolver.delete(uri, deleteMethodData.getSelection(), deleteMethodData.getSelectionArgs());
        if (deletions == -1) {
            Logger.info(TAG, "data local delete result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "update result error");
        }
        refreshTableOperationRecordToSp(packageName, tableName, deletions,
                AllOperationRecord.Operate.OPERATION_DELETE);
        Logger.info(TAG, "delete succeed, deletions:%d", deletions);
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Empty selection text and an empty argument array both become null; the null array is ignored
     * by setSelectionArgs, so the result reports an empty array. The item's selection and
     * arguments must be non-null, since isEmpty and length are called on them directly.
     */
    protected DeleteMethodData getDeleteMethod(String tableName, SelectionItem selection) {
        DeleteMethodData deleteMethodData = new DeleteMethodData();
        deleteMethodData.setTableName(tableName);
        deleteMethodData.setSelection(selection.getSelection().isEmpty() ? null : selection.getSelection());
        deleteMethodData.setSelectionArgs(selection.getSelectionArgs().length != 0 ? selection.getSelectionArgs()
                : null);
        return deleteMethodData;
    }

    /**
     * Uses getColumnValues, so unknown keys or empty input throw, and increment keys are omitted.
     */
    protected InsertMethodData getInsertMethod(List<FieldEntity> fieldEntities, Map<String, Object> mapValues,
                                               String tableName) {
        ColumnValues columnValues = getColumnValues(fieldEntities, mapValues);
        InsertMethodData insertMethodData = new InsertMethodData();
        insertMethodData.setTableName(tableName);
        insertMethodData.setColumnValues(columnValues);
        return insertMethodData;
    }

    /**
     * Builds a JSON string with optional entries. limit is "pageSize,pageNum", added only when
     * pageNum is positive and pageSize is not negative. A non-blank field becomes orderBy as given
     * and takes precedence over sort, which gets " DESC" appended. For example, (2, 10, null,
     * "time") gives limit "10,2" and orderBy "time DESC".
     */
    protected String getSortOrder(int pageNum, int pageSize, String field, String sort) {
        JSONObject values = new JSONObject();
        if (pageNum > 0 && pageSize >= 0) {
            values.put("limit", String.format(Locale.ENGLISH, "%d" + "," + "%d", pageSize, pageNum));
        }
        if (!StringUtils.isBlank(field)) {
            values.put("orderBy", (field));
            return values.toString();
        }
        if (!StringUtils.isBlank(sort)) {
            values.put("orderBy", sort + " DESC");
            return values.toString();
        }
        return values.toString();
    }

    /**
     * Encodes values as getInsertMethod does and handles the selection as getDeleteMethod does,
     * turning empty text or arguments into null.
     */
    protected UpdateMethodData getUpdateMethod(List<FieldEntity> fieldEntities, Map<String, Object> mapValues,
                                               String tableName, SelectionItem selectionItem) {
        ColumnValues columnValues = getColumnValues(fieldEntities, mapValues);
        UpdateMethodData updateMethodData = new UpdateMethodData();
        updateMethodData.setTableName(tableName);
        updateMethodData.setColumnValues(columnValues);
        updateMethodData.setSelection(selectionItem.getSelection().isEmpty() ? null : selectionItem.getSelection());
        updateMethodData.setSelectionArgs(
                selectionItem.getSelectionArgs().length != 0 ? selectionItem.getSelectionArgs() : null);
        return updateMethodData;
    }

    /**
     * Inserts rows one by one in list order. An IdsException from a row becomes its status code,
     * and any result of -1 or lower stops the loop with an exception carrying that code and the
     * count so far; this method does not remove rows inserted before that. A code of 0 or above
     * counts as a success, and an empty list still returns SUCCEED.
     */
    protected CommonResponseData insert(String packageName, List<Map<String, Object>> mapValues, String tableName,
                                        String orgId) {
        int insertions = 0;
        for (Map<String, Object> values: mapValues) {
            int nowResult;
            try {
                nowResult = insertSingleLine(tableName, values, orgId);
            } catch (IdsException e) {
                nowResult = e.getStatusCode().getCode();
            }
            if (nowResult <= -1) {
                String message = "insert failed errorCode:" + nowResult + ", succeed insertions:" + insertions;
                Logger.error(TAG, message);
                throw new IdsException(new IdsStatusCode(nowResult, message));
            }
            insertions++;
        }
        refreshTableOperationRecordToSp(packageName, tableName, insertions, AllOperationRecord.Operate.OPERATION_INSERT);
        Logger.info(TAG, "insert succeed, insertions:%d", insertions);
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * The whitelist check runs before insert data is built or the URI is resolved, so a rejected
     * map never reaches the resolver; the resolver's result is returned unchanged for insert to
     * judge.
     */
    protected int insertSingleLine(String tableName, Map<String, Object> mapValues, String orgId) {
        tableInfoWhiteListCheck(tableName, mapValues);
        InsertMethodData insertMethodData = getInsertMethodData(tableName, mapValues);
        IUri uri = getUri(tableName, orgId);

        int insertions = resolver.insert(uri, insertMethodData.getColumnValues());
        return insertions;
    }

    /**
     * The same target field array drives both the resolver's projection and the fields read back,
     * so the result maps hold only the requested columns, or all table fields when none were
     * requested.
     */
    protected CommonResponseData query(String tableName, String orgId, QueryMethodData queryMethodData,
                                       TableEntity tableInfo) {
        IUri uri = getUri(tableName, orgId);
        RowValues cursor = resolver.query(
                uri,
                queryMethodData.getTargetField(),
                queryMethodData.getSelection(),
                queryMethodData.getSelectionArgs().orElse(null),
                queryMethodData.getSortOrder());
        List<FieldEntity> fieldInfo = getRequiredFields(tableInfo, queryMethodData.getTargetField());
        CommonResponseData commonResponseData = handleQueryResult(fieldInfo, cursor);
        DaoUtil.closeCursor(cursor);
        return commonResponseData;
    }

    /**
     * Runs on the default thread pool, so the record may be saved after this method returns. It is
     * recorded and persisted only for a positive count and non-blank names; the count also carries
     * deletions and updated lines.
     */
    protected void refreshTableOperationRecordToSp(String packageName, String tableName, int insertions,
                                                   AllOperationRecord.Operate insert) {
        Logger.info(TAG, "refreshTableOperationRecordToSp");
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> {
            if (insertions > 0 && !StringUtils.isBlank(tableName) && !StringUtils.isBlank(packageName)) {
                AllOperationRecord.getInstance()
                        .operationChanged(tableName, packageName, insert);
                AllOperationRecord.getInstance().saveAllOperationRecord();
                return;
            }
            Logger.info(TAG, "refreshTableOperationRecordToSp failed");
        });
    }

    /**
     * A result of -1 or lower throws DATABASE_EXCEPTION; 0 updated lines still succeeds without
     * recording an operation.
     */
    protected CommonResponseData update(String packageName, String tableName, String orgId,
        UpdateMethodData updateMethodData) {
        IUri uri = getUri(tableName, orgId);
        int updateLines = resolver.update(
                uri,
                updateMethodData.getColumnValues(),
                updateMethodData.getSelection(),
                updateMethodData.getSelectionArgs());
        if (updateLines <= -1) {
            Logger.info(TAG, "update result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "update result error");
        }
        refreshTableOperationRecordToSp(packageName, tableName, updateLines, AllOperationRecord.Operate.OPERATION_UPDATE);
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    protected abstract InsertMethodData getInsertMethodData(String tableName, Map<String, Object> mapValues);

    /**
     * Subclasses build a SelectionItem from search criteria or a condition map; getDeleteMethod
     * and getUpdateMethod need its selection and arguments to be non-null.
     */
    protected abstract SelectionItem getSelectionItem(SearchCriteriaCore condition);

    protected abstract SelectionItem getSelectionItem(String tableName, Map<String, Object> conditionValues);

    /**
     * Gives the resolver target for a table and orgId; each operation here resolves it first.
     */
    protected abstract IUri getUri(String tableName, String orgId);

    /**
     * Throwing here aborts that row, and insert turns the exception's status code into the row's
     * result.
     */
    protected abstract void tableInfoWhiteListCheck(String tableName, Map<String, Object> mapValues) throws IdsException;
}
