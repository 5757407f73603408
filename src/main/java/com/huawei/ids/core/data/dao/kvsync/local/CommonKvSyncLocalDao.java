/*
 * Validates key-value requests against the table schema from TableEntityManager, turns them into
 * selection, insert, update, delete and query method data, and passes these to the inherited
 * AbsCommonDao operations. Each public method runs checkKvData or checkKvQueryAllData first, and
 * these whitelist every map's keys. Then, apart from insert, it builds a WHERE clause and its
 * arguments from the first map's key columns. Insert uses every map. Delete, update and query read
 * only the first map. Paging and sort options travel in the same map under four reserved keys that
 * are not table columns.
 */
package com.huawei.ids.core.data.dao.kvsync.local;

import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.SelectionItem;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.common.AbsCommonDao;
import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CommonKvSyncLocalDao extends AbsCommonDao implements IKvSyncDao {
    private static final String TAG = "CommonKvSyncDao";

    /**
     * Tables that queryAll accepts. queryAllWithoutCheckPermission skips this check, so it can
     * read any table the schema manager knows.
     */
    private static final List<String> QUERY_ALL_TABLE_NAME = new ArrayList<String>() {
        {
            add("t_ids_kv_voice_abilities");
            add("t_kv_sync_property");
            add("t_ids_kv_ability_profile");
            add("t_ids_standard_file_info");
        }
    };

    /**
     * Joins equality conditions. The trailing " and " is 5 characters long, which matches
     * SELECTION_SPLIT_NUM, so getSelection can cut it off.
     */
    private static final String SELECTION_COMBINE_STRING = " = ? and ";

    /**
     * Each key column in a prefix match is written as "key LIKE ? ESCAPE '\' OR "; the trailing " OR " (4
     * characters, SELECTION_PATH_SPLIT_NUM) is removed in getSelection.
     */
    private static final String SELECTION_PATH_COMBINE_STRING = " LIKE ? ESCAPE '\\' OR ";

    /**
     * Length of the trailing " and " that getSelection trims from an equality clause.
     */
    private static final int SELECTION_SPLIT_NUM = 5;

    private static final int SELECTION_PATH_SPLIT_NUM = 4;

    /**
     * Single source of table schemas, meaning field lists and key flags, for validation and for
     * SQL building.
     */
    private final TableEntityManager tableEntityManager;

    /**
     * constructor
     *
     */
    public CommonKvSyncLocalDao() {
        super();
        // Resolved once at construction, so a TableEntityManager must already be registered in the
        // current Container.
        this.tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);
    }

    /**
     * Requires a non-null request, a non-blank table name and at least one value map. Every map,
     * not only the first, must then pass the field whitelist.
     */
    private void checkKvData(KvData kvData) {
        if (kvData == null || StringUtils.isBlank(kvData.getTableName()) || kvData.getValue() == null
                || kvData.getValue().isEmpty()) {
            Logger.error(TAG, "kvData invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "kvData invalid");
        }
        kvData.getValue().forEach(entityMap -> checkKvDataTableInfo(kvData, entityMap));
    }

    /**
     * Same as checkKvData, but an absent or empty value list is allowed, because a whole-table
     * query needs no filter or paging map.
     */
    private void checkKvQueryAllData(KvData kvData, boolean isNeedCheckTableName) {
        if (kvData == null || StringUtils.isBlank(kvData.getTableName())) {
            Logger.error(TAG, "kvQueryAllData invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "kvQueryAllData invalid");
        }
        if (isNeedCheckTableName) {
            checkQueryAllTableName(kvData.getTableName());
        }
        if (kvData.getValue() == null || kvData.getValue().isEmpty()) {
            return;
        }
        kvData.getValue().forEach(entityMap -> checkKvQueryAllDataTableInfo(kvData, entityMap));
    }

    private void checkQueryAllTableName(String tableName) {
        if (!QUERY_ALL_TABLE_NAME.contains(tableName)) {
            Logger.error(TAG, "queryAll table name invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "queryAll table name invalid");
        }
    }

    private void checkKvDataTableInfo(KvData kvData, Map<String, Object> entityMap) {
        tableInfoWhiteListCheck(kvData.getTableName(), entityMap);
    }

    private void checkKvQueryAllDataTableInfo(KvData kvData, Map<String, Object> entityMap) {
        tableInfoWhiteListCheck(kvData.getTableName(), entityMap);
    }

    @Override
    public CommonResponseData delete(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "delete called");
        checkKvData(kvData);
        DeleteMethodData deleteMethodData = getDeleteMethodData(kvData.getTableName(), kvData.getValue().get(0));
        return delete(kvData.getCaller(), kvData.getTableName(), userId, deleteMethodData);
    }

    @Override
    public CommonResponseData deleteKeyPrefix(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "delete called");
        checkKvData(kvData);
        String tableName = kvData.getTableName();
        Map<String, Object> entityMap = kvData.getValue().get(0);
        String selection = getSelection(tableName, entityMap, true);
        String[] selectionArgs = getSelectionArgs(tableName, entityMap, true);
        SelectionItem selectionItem = new SelectionItem(selection, selectionArgs);
        if (!selectionItem.isValid()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "selectionItem invalid");
        }
        DeleteMethodData deleteMethodData = getDeleteMethod(tableName, selectionItem);
        return delete(kvData.getCaller(), kvData.getTableName(), userId, deleteMethodData);
    }

    /**
     * An invalid SelectionItem is rejected here, so a delete never runs without a filter.
     */
    private DeleteMethodData getDeleteMethodData(String tableName, Map<String, Object> entityMap) {
        SelectionItem selectionItem = getSelectionItem(tableName, entityMap);
        if (!selectionItem.isValid()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "selectionItem invalid");
        }
        return getDeleteMethod(tableName, selectionItem);
    }

    @Override
    protected InsertMethodData getInsertMethodData(String tableName, Map<String, Object> entityMap) {
        return getInsertMethod(tableEntityManager.getKvTableEntity(tableName).getAllFields(), entityMap, tableName);
    }

    @Override
    protected SelectionItem getSelectionItem(String tableName, Map<String, Object> entityMap) {
        String selection = getSelection(tableName, entityMap, false);
        String[] selectionArgs = getSelectionArgs(tableName, entityMap, false);
        return new SelectionItem(selection, selectionArgs);
    }

    @Override
    protected IUri getUri(String tableName, String userId) {
        if (!tableEntityManager.getLoadedKvEntityMap(userId).containsKey(tableName)) {
            Logger.error(TAG, "entity not exist");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "entity not exist");
        }
        return Contract.getUri(tableName, userId);
    }

    @Override
    protected SelectionItem getSelectionItem(SearchCriteriaCore criteria) {
        Logger.error(TAG, "not support this operation");
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "not support this operation");
    }

    @Override
    public CommonResponseData insert(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "insert called");
        checkKvData(kvData);
        List<Map<String, Object>> entityMapList = kvData.getValue();
        String tableName = kvData.getTableName();
        return insert(kvData.getCaller(), entityMapList, tableName, userId);
    }

    @Override
    public CommonResponseData query(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "query called");
        checkKvData(kvData);
        QueryMethodData queryMethodData = getQueryMethodData(kvData.getTableName(), kvData.getValue().get(0));
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(kvData.getTableName());
        return query(kvData.getTableName(), userId, queryMethodData, tableEntity);
    }

    private QueryMethodData getQueryMethodData(String tableName, Map<String, Object> entityMap) {
        SelectionItem selectionItem = getSelectionItem(tableName, entityMap);
        if (!selectionItem.isValid()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "selectionItem invalid");
        }
        // Sort order and limit come from getQueryAllMethodData. The selection and its arguments
        // are then set over that result, so both parts apply together.
        QueryMethodData queryMethodData = getQueryAllMethodData(tableName, entityMap);
        queryMethodData.setSelection(selectionItem.getSelection());
        queryMethodData.setSelectionArgs(selectionItem.getSelectionArgs());
        return queryMethodData;
    }

    @Override
    public CommonResponseData queryAll(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "queryAll called");
        checkKvQueryAllData(kvData, true);
        QueryMethodData queryMethodData = getQueryAllMethodData(kvData.getTableName(),
                (kvData.getValue() != null && !kvData.getValue().isEmpty()) ? kvData.getValue().get(0) : null);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(kvData.getTableName());
        return query(kvData.getTableName(), userId, queryMethodData, tableEntity);
    }

    @Override
    public CommonResponseData queryAllWithoutCheckPermission(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "queryAllWithoutCheckPermission called");
        checkKvQueryAllData(kvData, false);
        QueryMethodData queryMethodData = getQueryAllMethodData(kvData.getTableName(),
                (kvData.getValue() != null && !kvData.getValue().isEmpty()) ? kvData.getValue().get(0) : null);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(kvData.getTableName());
        return query(kvData.getTableName(), userId, queryMethodData, tableEntity);
    }

    @Override
    public CommonResponseData queryWholeTable(String tableName, String userId) throws IdsException {
        Logger.info(TAG, "queryWholeTable called");
        if (StringUtils.isBlank(tableName)) {
            Logger.error(TAG, "tableName is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "tableName is invalid");
        }
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(tableName);
        return query(tableName, userId, new QueryMethodData(), tableEntity);
    }

    /**
     * Reads the four reserved keys. A missing key falls back to 0 for the numbers or "" for the
     * strings, and the parsed values are handed to getSortOrder. With a null or empty map, only
     * the table name is set.
     */
    private QueryMethodData getQueryAllMethodData(String tableName, Map<String, Object> entityMap) {
        QueryMethodData queryMethodData = new QueryMethodData();
        queryMethodData.setTableName(tableName);
        if (entityMap == null || entityMap.isEmpty()) {
            return queryMethodData;
        }
        try {
            Object rawQueryLimitValue = entityMap.getOrDefault("queryLimit", 0);
            Object rawQueryStartRowValue = entityMap.getOrDefault("queryStartRow", 0);
            Object rawQueryOrderValue = entityMap.getOrDefault("queryOrderBy", "");
            Object rawQueryDescValue = entityMap.getOrDefault("queryDescBy", "");
            // Numbers are parsed through Double, so both 10 and "10.0" give 10. The int cast
            // truncates, so "2.9" gives 2. Text such as "abc" raises NumberFormatException, which
            // becomes PARAM_INVALID.
            int queryLimit = (int) Double.parseDouble(rawQueryLimitValue.toString());
            int queryStartRow = (int) Double.parseDouble(rawQueryStartRowValue.toString());
            String queryOrderBy = rawQueryOrderValue.toString();
            String queryDescBy = rawQueryDescValue.toString();
            queryMethodData.setSortOrder(getSortOrder(queryLimit, queryStartRow, queryOrderBy, queryDescBy));
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parse integer number format failed");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "query condition invalid");
        }
        return queryMethodData;
    }

    @Override
    protected void tableInfoWhiteListCheck(String tableName, Map<String, Object> entityMap) throws IdsException {
        Logger.info(TAG, "table info white list check");
        if (StringUtils.isBlank(tableName) || entityMap == null || entityMap.isEmpty()) {
            Logger.error(TAG, "table name or value is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "table name or value is empty");
        }
        List<String> fieldNames = tableEntityManager.getKvTableEntity(tableName).getAllFields().stream()
                .map(FieldEntity::getName)
                .collect(Collectors.toList());
        if (fieldNames.isEmpty()) {
            Logger.error(TAG, "fieldNames is Empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "fieldNames is empty");
        }
        for (String key : entityMap.keySet()) {
            if (!fieldNames.contains(key) && !Arrays.asList("queryLimit", "queryStartRow", "queryOrderBy", "queryDescBy")
                    .contains(key)) {
                Logger.error(TAG, "key %s is invalid for local database", key);
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "key %s is invalid for local database", key);
            }
        }
    }

    @Override
    public CommonResponseData update(KvData kvData, String userId) throws IdsException {
        Logger.info(TAG, "update called");
        checkKvData(kvData);
        UpdateMethodData updateMethodData = getUpdateMethodData(kvData.getTableName(), kvData.getValue().get(0));
        return update(kvData.getCaller(), kvData.getTableName(), userId, updateMethodData);
    }

    private UpdateMethodData getUpdateMethodData(String tableName, Map<String, Object> entityMap) {
        SelectionItem selectionItem = getSelectionItem(tableName, entityMap);
        if (!selectionItem.isValid()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "selectionItem invalid");
        }
        List<FieldEntity> fieldEntities = tableEntityManager.getKvTableEntity(tableName).getAllFields();
        // Uses the full field list, so any known column in the map, not only key columns, can be
        // written.
        return getUpdateMethod(fieldEntities, entityMap, tableName, selectionItem);
    }

    /**
     * Builds one argument per key column, walking the map in the same order as getSelection, so
     * each value lines up with its "?" placeholder. Non-key and unknown entries are skipped, and
     * the same is done in getSelection.
     */
    private String[] getSelectionArgs(String tableName, Map<String, Object> entityMap, boolean isLikeSearch) {
        List<FieldEntity> fieldEntities = tableEntityManager.getKvTableEntity(tableName).getAllFieldsExceptInc();
        List<String> selectionArgs = new ArrayList<>(entityMap.size());
        for (Map.Entry<String, Object> entry : entityMap.entrySet()) {
            FieldEntity fieldEntity = fieldEntities.stream()
                    .filter(field -> field.getName().equals(entry.getKey()))
                    .findFirst()
                    .orElse(null);
            if (fieldEntity == null || !fieldEntity.isKeyExceptInc()) {
                continue;
            }
            // Encrypt mode "1" columns receive the encrypted value as is. In prefix mode this
            // value gets neither LIKE escaping nor the "/%" suffix.
            if ("1".equals(fieldEntity.getEncryptMode())) {
                selectionArgs.add(DaoUtil.encryptValues(entry));
                continue;
            }
            if (isLikeSearch) {
                String value = DaoUtil.convertObj2Str(entry.getValue()).orElse(null);
                // A null or empty value is added without escaping or a wildcard, so the argument
                // count still matches the placeholders.
                if (value != null && !"".equals(value)) {
                    // Backslashes are doubled first, so the escapes added for % and _ are not
                    // doubled again. For example, "a_b%" becomes "a\_b\%". This matches the ESCAPE
                    // '\' in the clause.
                    value = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                    // The wildcard is anchored at a path boundary: "music" and "music/" both
                    // become "music/%", so "musicbox" is not matched.
                    value = value.endsWith("/") ? value + "%" : value + "/%";
                }
                selectionArgs.add(value);
            } else {
                selectionArgs.add(DaoUtil.convertObj2Str(entry.getValue()).orElse(null));
            }
        }
        return selectionArgs.toArray(new String[0]);
    }

    /**
     * Builds a WHERE clause from the map's key columns, for example keys a and b give "a = ? and b
     * = ?" or "a LIKE ? ESCAPE '\' OR b LIKE ? ESCAPE '\'".
     */
    private String getSelection(String tableName, Map<String, Object> entityMap, boolean isLikeSearch) {
        List<FieldEntity> fieldEntities = tableEntityManager.getKvTableEntity(tableName).getAllFieldsExceptInc();
        StringBuilder selection = new StringBuilder();
        for (String key : entityMap.keySet()) {
            FieldEntity fieldEntity = fieldEntities.stream()
                    .filter(field -> field.getName().equals(key))
                    .findFirst()
                    .orElse(null);
            // Only key columns, apart from auto-increment ones, join the clause. Other validated
            // fields, such as the paging keys, are left out.
            if (fieldEntity != null && fieldEntity.isKeyExceptInc()) {
                selection.append(key).append(isLikeSearch ? SELECTION_PATH_COMBINE_STRING : SELECTION_COMBINE_STRING);
            }
        }
        int splitNum = isLikeSearch ? SELECTION_PATH_SPLIT_NUM : SELECTION_SPLIT_NUM;
        // Every appended condition is longer than splitNum, so this fails exactly when no key
        // column was found. Without this check, substring would get a negative end index.
        if (selection.length() < splitNum) {
            Logger.info(TAG, "no query field");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "no query field");
        }
        // Cuts off the trailing " and " or " OR " left after the last condition.
        return selection.substring(0, selection.length() - splitNum);
    }
}
