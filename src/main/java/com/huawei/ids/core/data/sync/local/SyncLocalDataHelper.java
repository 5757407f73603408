/*
 * Manages local sync metadata and synced table rows through one local IKvSyncDao that the
 * constructor obtains. Sync properties live in t_kv_sync_property and sync scopes in
 * t_kv_sync_scope, and both are always accessed at protect level "CE". Business tables use the
 * protect level, sync id column and summary fields from the TableEntity that TableEntityManager
 * returns. Stored scope rows are rebuilt into a SyncScopeTree ordered by the table's primary
 * fields, then walked depth first into one key map per path, with at most 2000 paths. Writes
 * follow a query-then-write pattern: scopes are inserted only when absent and deleted only when
 * present, and properties and records are updated when found and inserted otherwise.
 */
package com.huawei.ids.core.data.sync.local;

import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.sync.ScopeNode;
import com.huawei.ids.core.data.sync.SyncProperty;
import com.huawei.ids.core.data.sync.SyncScope;
import com.huawei.ids.core.data.sync.SyncScopeTree;
import com.huawei.ids.core.data.sync.cloud.dto.Item;
import com.huawei.ids.core.data.utils.ParamUtil;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps no per-call state; the DAO and the table entity manager are set once per instance and
 * shared by every public method.
 */
public class SyncLocalDataHelper {
    private static final String TAG = "SyncLocalDataHelper";

    /**
     * Set once by the constructor. All tables go through this DAO, because each KvData names its
     * own table. Only getSyncPropertyAllForPublic checks it for null.
     */
    private IKvSyncDao kvSyncDataDao;

    /**
     * Resolved from the current Container when the field is initialised, which happens before the
     * constructor body runs.
     */
    private final TableEntityManager tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);

    public SyncLocalDataHelper() {
        initLocalKvSyncDao();
    }

    /**
     * 验证同步范围并存入数据库
     *
     * @param scope 同步范围
     */
    private void ensureSyncScope(SyncScope scope) {
        // A null entry aborts addSyncScope partway through the list. Scopes earlier in the list
        // have already been inserted and stay stored.
        if (scope == null) {
            Logger.error(TAG, "addSyncScope syncScope list is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "addSyncScope syncScope list is empty");
        }
        // Validates the scope's primary parameters against the target table's entity before any
        // database access.
        scope.checkPrimaryParam(tableEntityManager.getKvTableEntity(scope.getTableName()));
        Map<String, Object> properties = scope.constructMap();
        KvData kvData = KvData.builder()
                .tableName("t_kv_sync_scope")
                .value(Collections.singletonList(properties))
                .build();
        // The existence check filters by the scope's map without the caller. Adding the same scope
        // twice therefore stores it only once.
        CommonResponseData responseData = kvSyncDataDao.query(kvData, "CE");
        // A null result and an empty result both count as "not stored yet".
        if (responseData.getDataValues() == null || responseData.getDataValues().isEmpty()) {
            KvData scopeData = KvData.builder()
                    .tableName("t_kv_sync_scope")
                    .caller(scope.getCaller())
                    .value(Collections.singletonList(properties))
                    .build();
            CommonResponseData scopeResponse = kvSyncDataDao.insert(scopeData, "CE");
            // A failed insert is raised with the DAO's own status code, so the caller sees the
            // storage error rather than PARAM_INVALID.
            if (scopeResponse.getStatusCode() != IdsStatusCode.SUCCEED) {
                Logger.error(TAG, "insert sync scope failed");
                throw new IdsException(scopeResponse.getStatusCode(), "insert sync scope failed");
            }
        }
    }

    private void addSummaryRecord(Map<String, Object> dataValue, List<String> columns,
        final List<List<Object>> summaryRecords) {
        // Projects the row onto the columns in their given order. A column missing from the row
        // yields a null entry, so every record has exactly columns.size() entries, aligned with
        // fieldNames. Example: columns [a, b] and row {a=1} give [1, null].
        List<Object> summaryRecord = columns.stream().map(dataValue::get).collect(Collectors.toList());
        summaryRecords.add(summaryRecord);
    }

    private void checkSyncProperty(SyncProperty syncProperty) {
        // Rejects a null property before checkPrimaryParam or checkAllParam is called on it.
        if (syncProperty == null) {
            Logger.error(TAG, "property is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "property is null");
        }
    }

    /**
     * 读取同步范围树
     *
     * @param raw 原始同步范围
     * @param tableName 表名
     * @return 同步范围树
     */
    private SyncScopeTree constructScopeTree(CommonResponseData raw, String tableName) {
        // Each scope row becomes one root-to-node path. Nodes are shared where rows agree on a
        // prefix of primary field values.
        SyncScopeTree tree = new SyncScopeTree();
        List<String> primaryFieldNameOrderedList =
                tableEntityManager.getKvTableEntity(tableName).getPrimaryFieldNameList();
        raw.getDataValues().forEach(dataValue -> {
            ScopeNode cur = tree.getRoot();
            Map<String, String> keyDataValueWithoutSyncType = new HashMap<>();
            // The number of key slots is derived from the row's column count minus the fixed
            // non-key columns, divided by the columns per slot. Slot i is the pair sync_key_name_i
            // / sync_key_value_i.
            for (int i = 0; i < (dataValue.entrySet().size() - Contract.KvSyncScope.NON_KEY_VALUE_SET_COLUMN_NUMBERS)
                    / Contract.KvSyncScope.KEY_VALUE_SET_SIZE; i++) {
                // Empty slots, with a null or blank key name, are skipped. Stored scopes with
                // fewer keys than the table has primary fields therefore still parse.
                if (dataValue.get("sync_key_name_" + i) == null
                        || StringUtils.isBlank(dataValue.get("sync_key_name_" + i).toString())) {
                    continue;
                }
                keyDataValueWithoutSyncType.put(dataValue.get("sync_key_name_" + i).toString(),
                        dataValue.get("sync_key_value_" + i).toString());
            }

            // build tree
            for (String fieldName : primaryFieldNameOrderedList) {
                if (!keyDataValueWithoutSyncType.containsKey(fieldName)) {
                    continue;
                }
                String fieldValue = keyDataValueWithoutSyncType.get(fieldName).toString();
                Map<String, ScopeNode> children = cur.getChildren();

                // Children are keyed by value alone, so siblings are distinguished only by their
                // field value.
                if (!children.containsKey(fieldValue)) {
                    ScopeNode child = new ScopeNode();
                    child.setKeyName(fieldName);
                    child.setKeyValue(fieldValue);
                    children.put(fieldValue, child);
                }
                cur = children.get(fieldValue);
            }
            // Marks the end of this row's path. A row matching no primary field marks the root,
            // which getScopePath never emits because it starts at the root's children.
            cur.setStopFlag(true);
        });
        return tree;
    }

    private Item convertDbResponseToSummaryItem(String tableName, String syncId, TableEntity tableEntity,
        CommonResponseData rawResponse) {
        // syncKeys always holds exactly one map: {syncIdColumn=syncId}, or an empty map when
        // syncId is blank, as in the public summary that passes "".
        String syncIdKeyName = tableEntity.getSyncId();
        Map<String, Object> syncIdMap = new HashMap<>();
        if (!StringUtils.isBlank(syncId)) {
            syncIdMap.put(syncIdKeyName, syncId);
        }
        List<Map<String, Object>> syncKeys = new ArrayList<>();
        syncKeys.add(syncIdMap);
        List<String> fieldNames = tableEntity.getSyncSummaryFieldNameList();
        List<Map<String, Object>> rawValues = rawResponse.getDataValues();
        List<List<Object>> values = new ArrayList<>();
        // The record rows stay in DAO result order and line up with fieldNames column by column.
        for (Map<String, Object> dataValue : rawValues) {
            addSummaryRecord(dataValue, fieldNames, values);
        }
        // fieldNames is the same list used for projection, so record columns and names cannot
        // diverge.
        Item.Records records = Item.Records.builder().fieldNames(fieldNames).values(values).build();
        return Item.builder().tableName(tableName).syncKeys(syncKeys).records(records).build();
    }

    private void removeSyncScope(SyncScope syncScope) {
        // A null entry aborts deleteSyncScope partway through. Scopes earlier in the list are
        // already deleted.
        if (syncScope == null) {
            Logger.error(TAG, "deleteSyncScope syncScope list is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "deleteSyncScope syncScope list is empty");
        }
        syncScope.checkPrimaryParam(tableEntityManager.getKvTableEntity(syncScope.getTableName()));
        Map<String, Object> properties = syncScope.constructMap();
        KvData kvData = KvData.builder()
                .tableName("t_kv_sync_scope")
                .value(Collections.singletonList(properties))
                .caller(syncScope.getCaller())
                .build();
        // This existence check filters by caller as well. The delete filter below leaves the
        // caller out.
        CommonResponseData responseData = kvSyncDataDao.query(kvData, "CE");
        // Deleting a scope that is not stored is a no-op, and it still counts as success.
        if (responseData.getDataValues() != null && !responseData.getDataValues().isEmpty()) {
            KvData scopeData = KvData.builder()
                    .tableName("t_kv_sync_scope")
                    .value(Collections.singletonList(properties))
                    .build();
            CommonResponseData scopeResponse = kvSyncDataDao.delete(scopeData, "CE");
            // A failed delete is raised with the DAO's status code.
            if (scopeResponse.getStatusCode() != IdsStatusCode.SUCCEED) {
                Logger.error(TAG, "delete sync scope failed");
                throw new IdsException(scopeResponse.getStatusCode(), "delete sync scope failed");
            }
        }
    }

    private void collectScopePaths(List pathList, String curName, ScopeNode child) {
        // Each top-level branch starts with its own empty path map, so branches never share key
        // entries.
        Map<String, Object> curPathMap = new HashMap<>();
        treeTraversal(child, curPathMap, pathList);
    }

    private KvData getKvData(String tableName, Map<String, Object> recordMap) {
        // Wraps the record map as the single filter or value entry for the given table.
        return KvData.builder().tableName(tableName).value(Collections.singletonList(recordMap)).build();
    }

    private KvData getKvDataWithSingleField(String tableName, String value, String valueField) {
        // Builds a one-field filter, for example {sync_id_type=deviceId} or {syncIdColumn=syncId}.
        Map<String, Object> qValueMap = new HashMap<>();
        qValueMap.put(valueField, value);
        return getKvData(tableName, qValueMap);
    }

    private List<SyncProperty> getPropertiesFromResponse(CommonResponseData res) {
        List<Map<String, Object>> rowValues = res.getDataValues();
        List<SyncProperty> syncPropertyList = new ArrayList<>();
        // A row missing any required column is logged and dropped, and the remaining rows are
        // still returned.
        for (Map<String, Object> rowValue : rowValues) {
            try {
                SyncProperty syncProperty = getSyncPropertyFromMap(rowValue);
                syncPropertyList.add(syncProperty);
            } catch (IdsException e) {
                Logger.info(TAG, "get syncProperty failed");
            }
        }
        return syncPropertyList;
    }

    /**
     * 从同步范围树中构建scope
     *
     * @param tree 同步范围树
     * @return 序列化后的scope
     */
    private List<Map<String, Object>> getScopePath(SyncScopeTree tree) {
        List<Map<String, Object>> pathList = new ArrayList<>();
        // A tree whose root has no children yields an empty list instead of an error.
        if (tree.getRoot().getChildren().isEmpty()) {
            Logger.error(TAG, "tree root has no children");
            return pathList;
        }
        // root
        tree.getRoot().getChildren().forEach((name, child) -> collectScopePaths(pathList, name, child));
        return pathList;
    }

    /**
     * All five columns are required. A missing value makes ParamUtil's empty Optional throw
     * PARAM_INVALID, which getPropertiesFromResponse catches per row.
     */
    private SyncProperty getSyncPropertyFromMap(Map<String, Object> recordMap) {
        SyncProperty syncProperty = new SyncProperty();
        syncProperty.setTableName(ParamUtil.getStringFromMap(recordMap, "table_name")
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID)));
        syncProperty.setSyncIdType(ParamUtil.getStringFromMap(recordMap, "sync_id_type")
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID)));
        syncProperty.setSyncId(ParamUtil.getStringFromMap(recordMap, "sync_id")
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID)));
        syncProperty.setSyncDirection(ParamUtil.getStringFromMap(recordMap, "sync_direction")
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID)));
        syncProperty.setSyncScope(ParamUtil.getStringFromMap(recordMap, "sync_scope")
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID)));
        return syncProperty;
    }

    private void initLocalKvSyncDao() {
        // Fetches the "local" DAO from the "kvSync" factory. The table name given here does not
        // limit which tables later calls can reach.
        kvSyncDataDao = (IKvSyncDao) DaoFactory.getDaoFactory("kvSync")
                .getDao("local", "t_kv_sync_property");
    }

    private void collectPathsWithMap(Map<String, Object> pathMap, List pathList, String curName,
        ScopeNode child) {
        // Copies the parent's path so sibling branches extend independent maps. Without the copy,
        // siblings a=1→b=2 and a=1→b=3 would share one map, and both paths would end with b=3.
        Map<String, Object> curPathMap = new HashMap<>(pathMap);
        treeTraversal(child, curPathMap, pathList);
    }

    private void treeTraversal(ScopeNode node, Map<String, Object> pathMap, List<Map<String, Object>> pathList) {
        if (node == null) {
            return;
        }
        // The cap is checked before any work on each node. No node is added once 2000 paths exist,
        // and the list can never exceed 2000.
        if (pathList.size() >= 2000) {
            Logger.info(TAG, "path list reaches at maximum 2000");
            return;
        }
        // The node's key is recorded before the stop check, so a path includes its terminal node.
        pathMap.put(node.getKeyName(), node.getKeyValue());
        // A stopped node ends the walk, and its children are not visited. With stored scopes {a=1}
        // and {a=1, b=2}, only the path {a=1} is emitted.
        if (node.isStopFlag()) {
            pathList.add(pathMap);
            return;
        }
        node.getChildren().forEach((name, child) -> collectPathsWithMap(pathMap, pathList, name, child));
    }

    public CommonResponseData addSyncScope(List<SyncScope> syncScope) throws IdsException {
        // Processes scopes in order and returns SUCCEED only if none throws. An empty list returns
        // SUCCEED without touching storage.
        syncScope.forEach(this::ensureSyncScope);
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    public CommonResponseData delete(String tableName, Map<String, Object> recordMap) throws IdsException {
        // Generic delete against a business table. The protect level comes from that table's
        // entity.
        KvData localData = getKvData(tableName, recordMap);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(tableName);
        return kvSyncDataDao.delete(localData, tableEntity.getProtectLevel());
    }

    /**
     * 删除属性
     *
     * @param syncProperty 属性
     * @param caller 调用方
     * @return 是否删除成功
     */
    public CommonResponseData deleteSyncProperty(SyncProperty syncProperty, String caller) throws IdsException {
        Logger.info(TAG, "deleteSyncProperty");
        checkSyncProperty(syncProperty);
        // Only the primary parameters are required, and the delete filter holds just table_name
        // and sync_id.
        syncProperty.checkPrimaryParam();
        Map<String, Object> syncPropertyMap = new HashMap<>();
        syncPropertyMap.put("table_name", syncProperty.getTableName());
        syncPropertyMap.put("sync_id", syncProperty.getSyncId());
        KvData deleteKvData = KvData.builder()
                .tableName("t_kv_sync_property")
                .caller(caller)
                .value(Collections.singletonList(syncPropertyMap))
                .build();
        return kvSyncDataDao.delete(deleteKvData, "CE");
    }

    /**
     * 删除同步范围
     *
     * @param syncScope 同步范围
     * @return 处理结果
     */
    public CommonResponseData deleteSyncScope(List<SyncScope> syncScope) throws IdsException {
        // Processes scopes in order. The first failure propagates, and scopes already processed
        // stay deleted.
        syncScope.forEach(this::removeSyncScope);
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * 读取本地所有的属性
     *
     * @return 属性列表
     */
    public List<SyncProperty> getAllSyncProperty() {
        Logger.info(TAG, "getAllSyncProperty");
        KvData qKvData = new KvData();
        qKvData.setTableName("t_kv_sync_property");
        // An empty value list is passed to queryAll. Any DAO exception turns into an empty result
        // instead of propagating.
        qKvData.setValue(new ArrayList<>());
        CommonResponseData res = null;
        try {
            res = kvSyncDataDao.queryAll(qKvData, "CE");
        } catch (IdsException e) {
            Logger.error(TAG, "row values get exception");
            return new ArrayList<>();
        }
        return getPropertiesFromResponse(res);
    }

    /**
     * 读取数据摘要
     *
     * @param tableName 表名
     * @param syncId 同步id
     * @return 摘要
     */
    public Item getDataSummaryWithSyncId(String tableName, String syncId) throws IdsException {
        Logger.info(TAG, "getDataSummaryWithSyncId");
        TableEntity e = tableEntityManager.getKvTableEntity(tableName);
        // Filters the table by its own sync id column, so the summary covers only that sync id's
        // rows.
        KvData kvData = getKvDataWithSingleField(tableName, syncId, e.getSyncId());
        CommonResponseData res = kvSyncDataDao.query(kvData, e.getProtectLevel());
        return convertDbResponseToSummaryItem(tableName, syncId, e, res);
    }

    /**
     * 读取公共数据摘要
     *
     * @param tableName 表名
     * @return 摘要
     */
    public Item getDataSummaryWithTableNameForPublic(String tableName) throws IdsException {
        Logger.info(TAG, "getDataSummaryWithTableNameForPublic");
        TableEntity e = tableEntityManager.getKvTableEntity(tableName);
        // Reads the whole table. Passing "" leaves the summary's syncKeys map empty.
        CommonResponseData res = kvSyncDataDao.queryWholeTable(tableName, e.getProtectLevel());
        return convertDbResponseToSummaryItem(tableName, "", e, res);
    }

    public List<Map<String, Object>> getRawSyncScopeList(SyncProperty syncProperty) {
        Map<String, Object> qValueMap = new HashMap<>();
        // Filters scope rows by table name only and returns them unparsed. Any DAO exception or
        // non-SUCCEED status yields an empty list.
        qValueMap.put("table_name", syncProperty.getTableName());
        KvData qScopeKvData = KvData.builder()
                .tableName("t_kv_sync_scope")
                .value(Collections.singletonList(qValueMap))
                .build();
        CommonResponseData response = null;
        try {
            response = kvSyncDataDao.query(qScopeKvData, "CE");
        } catch (IdsException e) {
            Logger.error(TAG, "query failed");
            return new ArrayList<>();
        }
        if (response.getStatusCode() != IdsStatusCode.SUCCEED) {
            Logger.error(TAG, "getRawSyncScopeList query sync scope failed");
            return new ArrayList<>();
        }
        return response.getDataValues();
    }

    public List<SyncProperty> getSyncPropertyAllDeviceId() throws IdsException {
        Logger.info(TAG, "getSyncPropertyAllDeviceId");
        // Selects properties whose sync_id_type is "deviceId".
        KvData kvData = getKvDataWithSingleField("t_kv_sync_property", "deviceId", "sync_id_type");
        CommonResponseData res = kvSyncDataDao.query(kvData, "CE");
        return getPropertiesFromResponse(res);
    }

    /**
     * 读取所有的公共属性
     *
     * @return 公共属性
     */
    public List<SyncProperty> getSyncPropertyAllForPublic() throws IdsException {
        Logger.info(TAG, "getSyncPropertyAllForPublic");
        // Returns an empty list rather than failing when the DAO could not be obtained.
        if (kvSyncDataDao == null) {
            Logger.error(TAG, "get dao failed");
            return Collections.emptyList();
        }
        KvData kvData = new KvData();
        kvData.setTableName("t_kv_sync_property");
        // Public read properties are those with sync_id and sync_id_type both "public" and
        // sync_direction "read", across all tables.
        Map<String, Object> summary = new HashMap<>();
        summary.put("sync_id", "public");
        summary.put("sync_id_type", "public");
        summary.put("sync_direction", "read");
        kvData.addValueToList(summary);
        CommonResponseData res = kvSyncDataDao.query(kvData, "CE");
        return getPropertiesFromResponse(res);
    }

    /**
     * 读取公共属性
     *
     * @param tableName 表名
     * @return 公共属性
     */
    public List<SyncProperty> getSyncPropertyForPublic(String tableName) throws IdsException {
        Logger.info(TAG, "getSyncPropertyForPublic");
        Map<String, Object> summary = new HashMap<>();
        // Like getSyncPropertyAllForPublic, but restricted to one table and without the
        // sync_direction condition.
        summary.put("table_name", tableName);
        summary.put("sync_id", "public");
        summary.put("sync_id_type", "public");
        KvData kvData = getKvData("t_kv_sync_property", summary);
        CommonResponseData res = kvSyncDataDao.query(kvData, "CE");
        return getPropertiesFromResponse(res);
    }

    /**
     * 读取指定的属性
     *
     * @param syncId 同步id
     * @return 指定的属性
     */
    public List<SyncProperty> getSyncPropertyWithSyncId(String syncId) throws IdsException {
        Logger.info(TAG, "getSyncPropertyWithSyncId");
        // Matches sync_id across every table.
        KvData kvData = getKvDataWithSingleField("t_kv_sync_property", syncId, "sync_id");
        CommonResponseData res = kvSyncDataDao.query(kvData, "CE");
        return getPropertiesFromResponse(res);
    }

    public List<Map<String, Object>> getSyncScopeListByTableName(String tableName) {
        Map<String, Object> qValueMap = new HashMap<>();
        qValueMap.put("table_name", tableName);
        KvData qScopeKvData = KvData.builder()
                .tableName("t_kv_sync_scope")
                .value(Collections.singletonList(qValueMap))
                .build();
        CommonResponseData response = kvSyncDataDao.query(qScopeKvData, "CE");
        // Unlike getRawSyncScopeList, a failed query or an absence of scope rows is raised as an
        // IdsException rather than returned empty.
        if (response.getStatusCode() != IdsStatusCode.SUCCEED || response.getDataValues() == null
                || response.getDataValues().isEmpty()) {
            Logger.error(TAG, "getSyncScopeListByTableName query sync scope failed");
            throw new IdsException(response.getStatusCode(), "getSyncScopeListByTableName query sync scope failed");
        }
        // Rebuilds the tree from the rows, then flattens it into at most 2000 key maps.
        SyncScopeTree tree = constructScopeTree(response, tableName);
        return getScopePath(tree);
    }

    public CommonResponseData query(String tableName, Map<String, Object> recordMap) throws IdsException {
        KvData localData = getKvData(tableName, recordMap);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(tableName);
        // Generic query against a business table, at that table's protect level.
        return kvSyncDataDao.query(localData, tableEntity.getProtectLevel());
    }

    /**
     * 根据syncId查询KV数据
     *
     * @param tableName 表名
     * @param syncIdValue syncId的值
     * @return KV数据
     */
    public List<Map<String, Object>> queryBySyncId(String tableName, String syncIdValue) throws IdsException {
        Logger.info(TAG, "queryBySyncId");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(tableName);
        String syncIdFieldName = tableEntity.getSyncId();
        KvData kvData = new KvData();
        kvData.setTableName(tableName);
        Map<String, Object> values = new HashMap<>();
        // Filters by the table's configured sync id column and returns the DAO's rows as they are.
        values.put(syncIdFieldName, syncIdValue);
        kvData.addValueToList(values);
        CommonResponseData response = kvSyncDataDao.query(kvData, tableEntity.getProtectLevel());
        return response.getDataValues();
    }

    /**
     * 增加属性
     *
     * @param syncProperty 属性
     * @param caller 调用方
     * @return 是否增加成功
     */
    public CommonResponseData setSyncProperty(SyncProperty syncProperty, String caller) throws IdsException {
        Logger.info(TAG, "setSyncProperty");
        checkSyncProperty(syncProperty);
        // Every field must be valid here, while delete requires only the primary ones.
        syncProperty.checkAllParam();
        Map<String, Object> syncPropertyMap = new HashMap<>();
        syncPropertyMap.put("table_name", syncProperty.getTableName());
        syncPropertyMap.put("sync_id", syncProperty.getSyncId());
        syncPropertyMap.put("sync_id_type", syncProperty.getSyncIdType());
        syncPropertyMap.put("sync_direction", syncProperty.getSyncDirection());
        syncPropertyMap.put("sync_scope", syncProperty.getSyncScope());
        KvData kvData = KvData.builder()
                .tableName("t_kv_sync_property")
                .caller(caller)
                .value(Collections.singletonList(syncPropertyMap))
                .build();
        // The full map, including the caller, serves as the query filter. Matching rows are
        // updated; otherwise the property is inserted.
        CommonResponseData responseData = kvSyncDataDao.query(kvData, "CE");
        if (responseData.getDataValues() != null && !responseData.getDataValues().isEmpty()) {
            return kvSyncDataDao.update(kvData, "CE");
        }
        return kvSyncDataDao.insert(kvData, "CE");
    }

    public CommonResponseData update(String tableName, Map<String, Object> recordMap) throws IdsException {
        KvData kvData = getKvData(tableName, recordMap);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(tableName);
        // The same upsert for a business table: update when the record map matches stored rows,
        // otherwise insert, both at the table's protect level.
        CommonResponseData responseData = kvSyncDataDao.query(kvData, tableEntity.getProtectLevel());
        if (responseData.getDataValues() != null && !responseData.getDataValues().isEmpty()) {
            return kvSyncDataDao.update(kvData, tableEntity.getProtectLevel());
        }
        return kvSyncDataDao.insert(kvData, tableEntity.getProtectLevel());
    }

    /**
     * 根据syncId读取属性
     *
     * @param tableName 表名
     * @param syncId 同步id
     * @return 属性列表
     */
    public List<SyncProperty> getSyncPropertyWithSyncId(String tableName, String syncId) throws IdsException {
        Logger.info(TAG, "getSyncPropertyWithSyncId and table name");
        KvData kvData = new KvData();
        kvData.setTableName("t_kv_sync_property");
        Map<String, Object> summary = new HashMap<>();
        // Narrows the single-argument overload to one table by also filtering on table_name.
        summary.put("sync_id", syncId);
        summary.put("table_name", tableName);
        kvData.addValueToList(summary);
        CommonResponseData res = kvSyncDataDao.query(kvData, "CE");
        return getPropertiesFromResponse(res);
    }

}
