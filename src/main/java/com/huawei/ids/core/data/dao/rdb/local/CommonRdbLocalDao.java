/*
 * Checks requests against the fields of a table and turns them into SQL pieces, which the
 * inherited AbsCommonDao helpers then run on a local relational store. Each public operation
 * validates the RdbData first, then builds a method-data object and passes it to the base class.
 * Delete and query must carry no values, while insert and update must carry some. Allowed fields
 * come from TableEntityManager and are used both to check search criteria and to check value keys.
 * A search criteria object becomes a where clause with "?" placeholders plus a matching array of
 * argument strings.
 */
package com.huawei.ids.core.data.dao.rdb.local;

import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.SelectionItem;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.common.AbsCommonDao;
import com.huawei.ids.core.data.dao.rdb.IRdbDataDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.rdb.RelationInfoCore;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 关系型数据库DAO通用实现类
 */
public class CommonRdbLocalDao extends AbsCommonDao implements IRdbDataDao {
    private static final String TAG = "CommonRdbDao";

    /**
     * Maps the relation names a caller may send to SQL comparison operators. The spaces around
     * each operator let getSelection join field name, operator and placeholder with no further
     * spacing; an unknown relation name finds no entry and is rejected there.
     */
    private static final Map<String, String> RELATION_MAP = new HashMap<String, String>() {
        {
            put("equal", " = ");
            put("notEqual", " != ");
            put("greater", " > ");
            put("greaterOrEqual", " >= ");
            put("less", " < ");
            put("lessOrEqual", " <= ");
        }
    };

    /**
     * Each connector starts with the "?" placeholder for the value of the condition before it, so
     * one append closes that condition and links the next one.
     */
    private static final String OR_STRING = "? or ";

    private static final String AND_STRING = "? and ";

    private final TableEntityManager tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);

    /**
     * Rejects a blank table name. When relations are present, it also rejects any relation field
     * that is not a column of the table and any order column that is not one either. With no
     * relations the method returns before the order column is checked.
     */
    private void checkSearchCriteria(String tableName, SearchCriteriaCore searchCriteria) throws IdsException {
        Logger.info(TAG, "check search criteria");
        if (StringUtils.isBlank(tableName)) {
            Logger.error(TAG, "table name is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "table name is empty");
        }
        if (searchCriteria == null || searchCriteria.getRelationInfoList() == null
                || searchCriteria.getRelationInfoList().isEmpty()) {
            // 不需要检查
            return;
        }

        List<String> fieldNames = getFieldNames(tableName);

        List<String> transFormFieldName = searchCriteria.getRelationInfoList()
                .stream()
                .map(RelationInfoCore::getFieldName)
                .collect(Collectors.toList());

        if (transFormFieldName.stream().anyMatch(name -> !fieldNames.contains(name))) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "searchField is invalid for local database");
        }

        // Ascending order wins: descBy is checked only when orderBy is blank.
        String orderBy;
        if (StringUtils.isBlank(searchCriteria.getOrderBy())) {
            orderBy = searchCriteria.getDescBy();
        } else {
            orderBy = searchCriteria.getOrderBy();
        }

        if (orderBy != null && !fieldNames.contains(orderBy)) {
            Logger.error(TAG, "orderBy %s is invalid for local database", orderBy);
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "orderBy %s is invalid for local database", orderBy);
        }
    }

    /**
     * Used by delete and query, which take their filter from the search criteria and must not
     * carry row values.
     */
    private void checkValuesEmpty(RdbData rdbData) {
        if (rdbData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "rdbData is null");
        }
        List<Map<String, Object>> values = rdbData.getValues();
        if (values != null && !values.isEmpty()) {
            Logger.error(TAG, "this method should not pass values");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "this method should not pass values");
        }
    }

    /**
     * Used by insert and update, which need at least one value map.
     */
    private void checkValuesNotEmpty(RdbData rdbData) {
        if (rdbData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "rdbData is null");
        }
        List<Map<String, Object>> values = rdbData.getValues();
        if (values == null || values.isEmpty()) {
            Logger.error(TAG, "values is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "values is null or empty");
        }
    }

    private DeleteMethodData getDeleteMethodData(String tableName, SearchCriteriaCore searchCriteria) {
        return getDeleteMethod(tableName, getSelectionItem(searchCriteria));
    }

    /**
     * Lists the column names of the table's RDB entity; a table with no fields is treated as
     * invalid input.
     */
    private List<String> getFieldNames(String tableName) {
        List<String> fieldNames = tableEntityManager.getRdbTableEntity(tableName)
                .getAllFields()
                .stream()
                .map(FieldEntity::getName)
                .collect(Collectors.toList());
        if (fieldNames.isEmpty()) {
            Logger.error(TAG, "fieldNames is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "table name or value is empty");
        }
        return fieldNames;
    }

    /**
     * With null criteria only the table name is set, so the base query has no filter, columns or
     * sort order. Otherwise an empty selection string and an empty argument array become null
     * rather than empty values.
     */
    private QueryMethodData getQueryMethodData(String tableName, SearchCriteriaCore searchCriteria) {
        SelectionItem selectionItem = getSelectionItem(searchCriteria);
        QueryMethodData queryMethodData = new QueryMethodData();
        queryMethodData.setTableName(tableName);
        if (searchCriteria == null) {
            return queryMethodData;
        }

        queryMethodData.setTargetField(searchCriteria.getSelectColumn());
        queryMethodData.setSelection(selectionItem.getSelection().isEmpty() ? null : selectionItem.getSelection());
        queryMethodData.setSelectionArgs(
                selectionItem.getSelectionArgs().length == 0 ? null : selectionItem.getSelectionArgs());
        queryMethodData.setSortOrder(getSortOrder(searchCriteria.getLimit(), searchCriteria.getStartRow(),
                searchCriteria.getOrderBy(), searchCriteria.getDescBy()));
        return queryMethodData;
    }

    /**
     * Builds the where clause from the relations in order. The connector after relation i is
     * chosen by andList at i+1, so andList[0] is read only when there is a single relation, and
     * andList must have at least as many entries as there are relations. Example: relations age
     * greater and name equal with andList [x, true] build "age > ? and name = ? and ", and the
     * trailing " and " is then cut to give "age > ? and name = ?".
     */
    private String getSelection(SearchCriteriaCore searchCriteria) {
        if (searchCriteria == null || searchCriteria.getRelationInfoList() == null
                || searchCriteria.getRelationInfoList().isEmpty()) {
            Logger.info(TAG, "select all");
            return "";
        }
        List<RelationInfoCore> relationInfoList = searchCriteria.getRelationInfoList();
        List<Boolean> andList = searchCriteria.getAndList();
        StringBuilder sb = new StringBuilder();
        for (int index = 0, length = relationInfoList.size(); index < length; index++) {
            RelationInfoCore relationInfo = relationInfoList.get(index);
            sb.append(relationInfo.getFieldName());
            sb.append(Optional.ofNullable(RELATION_MAP.get(relationInfo.getRelation()))
                    .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "relation invalid")));

            // The last relation has no successor, so it reuses its own index; its connector is
            // then removed below.
            int position = index + 1 < relationInfoList.size() ? index + 1 : index;
            sb.append(andList.get(position) ? AND_STRING : OR_STRING);
        }

        int deleteLength = andList.get(relationInfoList.size() - 1) ? AND_STRING.length() : OR_STRING.length();
        // The start index is shifted by one so that the closing "?" of the last condition stays
        // and only the trailing connector text is removed.
        sb.delete(sb.length() - deleteLength + 1, sb.length());
        return sb.toString();
    }

    /**
     * Gives one argument per relation, in the same order as the placeholders from getSelection. A
     * value that DaoUtil cannot turn into a string becomes a null entry instead of being dropped,
     * so the positions still line up.
     */
    private String[] getSelectionArgs(SearchCriteriaCore searchCriteria) {
        if (searchCriteria == null || searchCriteria.getRelationInfoList() == null
                || searchCriteria.getRelationInfoList().isEmpty()) {
            Logger.info(TAG, "select all");
            return new String[0];
        }
        // 考虑null类型数据
        List<String> list = new ArrayList<>(searchCriteria.getRelationInfoList().size());
        for (RelationInfoCore relationInfo : searchCriteria.getRelationInfoList()) {
            list.add(DaoUtil.convertObj2Str(relationInfo.getValue()).orElse(null));
        }
        return list.toArray(new String[0]);
    }

    /**
     * Uses the same selection as query and delete, together with the table's field entities, so
     * the base class can check and map the update values.
     */
    private UpdateMethodData getUpdateMethodData(String tableName, SearchCriteriaCore searchCriteria,
            Map<String, Object> updateValues) {
        SelectionItem selectionItem = getSelectionItem(searchCriteria);
        List<FieldEntity> fieldEntities = tableEntityManager.getRdbTableEntity(tableName).getAllFields();
        return getUpdateMethod(fieldEntities, updateValues, tableName, selectionItem);
    }

    /**
     * Values must be empty, and the criteria are checked before the delete selection is built from
     * them; null criteria give an empty selection.
     */
    @Override
    public CommonResponseData delete(RdbData rdbData, String bundleName) {
        Logger.info(TAG, "delete called");
        checkValuesEmpty(rdbData);
        String tableName = rdbData.getTableName();
        SearchCriteriaCore searchCriteria = rdbData.getSearchCriteria();
        checkSearchCriteria(tableName, searchCriteria);
        DeleteMethodData deleteMethodData = getDeleteMethodData(tableName, searchCriteria);
        return delete(rdbData.getCaller(), tableName, bundleName, deleteMethodData);
    }

    @Override
    protected InsertMethodData getInsertMethodData(String tableName, Map<String, Object> valueMap) {
        List<FieldEntity> fieldEntities = tableEntityManager.getRdbTableEntity(tableName).getAllFields();
        return getInsertMethod(fieldEntities, valueMap, tableName);
    }

    /**
     * Keeps the clause and its arguments together; both are built from the same relation list, so
     * their counts match.
     */
    @Override
    protected SelectionItem getSelectionItem(SearchCriteriaCore searchCriteria) {
        String selection = getSelection(searchCriteria);
        String[] selectionArgs = getSelectionArgs(searchCriteria);
        return new SelectionItem(selection, selectionArgs);
    }

    /**
     * Building a selection from a value map is not supported for relational tables; this logs an
     * error and returns null.
     */
    @Override
    protected SelectionItem getSelectionItem(String tableEntityName, Map<String, Object> values) {
        Logger.error(TAG, "not support this operation");
        return null;
    }

    /**
     * Rejects any table that is not among the entities loaded for the bundle before building the
     * content URI.
     */
    @Override
    protected IUri getUri(String tableName, String bundleName) {
        if (!tableEntityManager.getLoadedRdbEntityMap(bundleName).containsKey(tableName)) {
            Logger.error(TAG, "entity not exist");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "entity not exist");
        }
        return Contract.getUri(tableName, bundleName);
    }

    /**
     * Sends each value map to the base insert; key checks against table columns happen in
     * tableInfoWhiteListCheck.
     */
    @Override
    public CommonResponseData insert(RdbData rdbData, String bundleName) {
        Logger.info(TAG, "insert called");
        checkValuesNotEmpty(rdbData);
        String tableName = rdbData.getTableName();
        List<Map<String, Object>> values = rdbData.getValues();
        return insert(rdbData.getCaller(), values, tableName, bundleName);
    }

    /**
     * The table entity is passed along so the base query can map the result columns.
     */
    @Override
    public CommonResponseData query(RdbData rdbData, String bundleName) {
        Logger.info(TAG, "query called");
        checkValuesEmpty(rdbData);
        String tableName = rdbData.getTableName();
        SearchCriteriaCore searchCriteria = rdbData.getSearchCriteria();
        checkSearchCriteria(tableName, searchCriteria);
        QueryMethodData queryMethodData = getQueryMethodData(tableName, searchCriteria);
        return query(tableName, bundleName, queryMethodData, tableEntityManager.getRdbTableEntity(tableName));
    }

    /**
     * Every key in the value map must be a column of the table; the first unknown key stops the
     * whole request with an exception.
     */
    @Override
    protected void tableInfoWhiteListCheck(String tableName, Map<String, Object> valueMap) throws IdsException {
        if (StringUtils.isBlank(tableName) || valueMap == null || valueMap.isEmpty()) {
            Logger.error(TAG, "table name is empty or value is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "table name or value is empty");
        }

        List<String> fieldNames = getFieldNames(tableName);

        for (String key : valueMap.keySet()) {
            if (fieldNames.contains(key)) {
                continue;
            }
            Logger.error(TAG, "key %s is invalid for local database", key);
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "key %s is invalid for local database", key);
        }
    }

    /**
     * Only the first value map is used as the new column values; any further maps in the list are
     * ignored.
     */
    @Override
    public CommonResponseData update(RdbData rdbData, String bundleName) {
        Logger.info(TAG, "update called");
        checkValuesNotEmpty(rdbData);
        String tableName = rdbData.getTableName();
        SearchCriteriaCore searchCriteria = rdbData.getSearchCriteria();
        checkSearchCriteria(tableName, searchCriteria);
        UpdateMethodData updateMethodData = getUpdateMethodData(tableName, searchCriteria, rdbData.getValues().get(0));
        return update(rdbData.getCaller(), tableName, bundleName, updateMethodData);
    }
}
