/*
 * Loads table definitions once at construction, then sorts each one into a kv or an rdb map by its
 * access type, so lookups can cover every table or only one storage kind. An entity whose access
 * type is neither value stays only in the full map. The by-name lookups throw PARAM_INVALID for
 * unknown names. The protect-level methods build a new filtered map on each call, while the plain
 * getters hand out the stored maps themselves.
 */
package com.huawei.ids.core.data.parser;

import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager of the table entity from table-entity.xml
 *
 */
public class TableEntityManager {
    private static final String TAG = "TableEntityManager";

    private static final String ACCESS_TYPE_KV = "kv";

    private static final String ACCESS_TYPE_RDB = "rdb";

    /**
     * Holds every parsed entity keyed by table name; the kv and rdb maps below are subsets of it.
     */
    private Map<String, TableEntity> loadedEntityMap;

    private Map<String, TableEntity> kvTableEntityMap = new HashMap<>();
    private Map<String, TableEntity> rdbTableEntityMap = new HashMap<>();

    public TableEntityManager() {
        loadedEntityMap = TableParser.parseTableEntityMap();

        // Each entry goes into at most one of the kv or rdb maps, since one access type string can
        // equal only one of the two constants.
        loadedEntityMap.forEach(this::classifyEntity);
    }

    private void classifyEntity(String tableName, TableEntity tableEntity) {
        // A null or unrecognised access type matches neither check, so that table is left out of
        // both maps.
        if (ACCESS_TYPE_KV.equals(tableEntity.getAccessType())) {
            kvTableEntityMap.put(tableName, tableEntity);
            Logger.debug(TAG, "kv table:%s", tableName);
        }
        if (ACCESS_TYPE_RDB.equals(tableEntity.getAccessType())) {
            rdbTableEntityMap.put(tableName, tableEntity);
            Logger.debug(TAG, "rdb table:%s", tableName);
        }
    }

    public Map<String, TableEntity> getKvTableEntity() {
        return kvTableEntityMap;
    }

    public Map<String, TableEntity> getLoadedEntityMap() {
        return loadedEntityMap;
    }

    public Map<String, TableEntity> getLoadedKvEntityMap(String defaultProtectLevel) {
        return getLoadedEntityMap(defaultProtectLevel, kvTableEntityMap);
    }

    public Map<String, TableEntity> getLoadedRdbEntityMap(String defaultProtectLevel) {
        return getLoadedEntityMap(defaultProtectLevel, rdbTableEntityMap);
    }

    public Map<String, TableEntity> getRdbTableEntity() {
        return rdbTableEntityMap;
    }

    public TableEntity getTableEntity(String tableName) throws IdsException {
        if (!loadedEntityMap.containsKey(tableName)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "no such table:%s", tableName);
        }
        return loadedEntityMap.get(tableName);
    }

    public TableEntity getKvTableEntity(String tableName) throws IdsException {
        if (!kvTableEntityMap.containsKey(tableName)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "no such table:%s", tableName);
        }
        return kvTableEntityMap.get(tableName);
    }

    public Map<String, TableEntity> getLoadedEntityMap(String defaultProtectLevel) {
        return getLoadedEntityMap(defaultProtectLevel, loadedEntityMap);
    }

    /**
     * Keeps only the entries whose protect level exactly equals the given one. For example, given
     * tables with levels A, B and null, asking for B keeps one table. A blank level returns an
     * immutable empty map instead of scanning.
     */
    private Map<String, TableEntity> getLoadedEntityMap(String defaultProtectLevel,
        Map<String, TableEntity> protectLevelMap) {
        if (StringUtils.isBlank(defaultProtectLevel)) {
            return Collections.emptyMap();
        }
        Map<String, TableEntity> result = new HashMap<>();
        protectLevelMap.forEach((key, value) -> {
            if (defaultProtectLevel.equals(value.getProtectLevel())) {
                result.put(key, value);
            }
        });
        return result;
    }

    public TableEntity getRdbTableEntity(String tableName) throws IdsException {
        if (!rdbTableEntityMap.containsKey(tableName)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "no such table:%s", tableName);
        }
        return rdbTableEntityMap.get(tableName);
    }
}
