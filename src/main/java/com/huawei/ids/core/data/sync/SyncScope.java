/*
 * Describes a sync scope as a caller, a table and up to five primary key name and value pairs.
 * checkPrimaryParam validates it against a TableEntity's ordered primary key list, and
 * constructMap flattens it into a map with five fixed name and value slots. keyValues must be set
 * before either method is called. Validation is not run by constructMap, so callers check first.
 */
package com.huawei.ids.core.data.sync;

import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncScope {
    private static final String TAG = "SyncScope";

    private String caller;

    private String tableName;

    private Map<String, Object> keyValues;

    /**
     * The pairs must number 1 to 5 and no more than the table's primary keys. Each name must be
     * one of the first N primary key columns, where N is the pair count. With keys [a, b, c] and
     * two pairs, the names must therefore be exactly a and b, because map keys are distinct.
     */
    private void checkPrimaryKeys(TableEntity tableEntity) {
        List<String> columnList = tableEntity.getPrimaryFieldNameList();
        List<Map.Entry<String, Object>> kvPair = new ArrayList<>(this.keyValues.entrySet());
        if (kvPair.isEmpty()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "please input at least one Key-value set");
        }
        if (kvPair.size() > 5) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input maximum key-value set is 5");
        }
        if (kvPair.size() > columnList.size()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input key-value set exceeds primary key list size");
        }
        // Walks the pairs in the map's own iteration order, so the index i in error messages can
        // differ from the slot index that constructMap assigns after sorting.
        for (int i = 0; i < kvPair.size(); i++) {
            String keyName = kvPair.get(i).getKey();
            // The value is checked through its toString form, so any non-String value counts as
            // blank only if its text is blank.
            String keyValue = kvPair.get(i).getValue().toString();
            if (StringUtils.isBlank(keyName) || !columnList.subList(0, kvPair.size()).contains(keyName)) {
                Logger.error("SyncScope", "input sync_key_name_" + i + " is blank or is not primary key");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "input sync_key_name_" + i + " is blank or is not primary key");
            }
            if (StringUtils.isBlank(keyValue)) {
                Logger.error("SyncScope", "input sync_key_value_" + i + " is blank");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "input sync_key_value_" + i + " is blank");
            }
        }
    }

    /**
     * Checks the table name first, then the caller, then the key pairs, and throws at the first
     * failure.
     */
    public void checkPrimaryParam(TableEntity tableEntity) throws IdsException {
        if (StringUtils.isBlank(this.tableName)) {
            Logger.error("SyncScope", "tableName is blank");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "tableName is blank");
        }
        if (StringUtils.isBlank(this.caller)) {
            Logger.error("SyncScope", "caller is blank");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "caller is blank");
        }
        checkPrimaryKeys(tableEntity);
    }

    public Map<String, Object> constructMap() {
        Map<String, Object> basicData = new HashMap<>();
        basicData.put("table_name", this.tableName);
        basicData.put("caller", this.caller);
        List<Map.Entry<String, Object>> kvPair = new ArrayList<>(this.keyValues.entrySet());
        // Sorting by key name makes slot numbers independent of map order. For example, {b=2, a=1}
        // gives sync_key_name_0 = a, sync_key_value_0 = 1, sync_key_name_1 = b and
        // sync_key_value_1 = 2.
        kvPair.sort(Map.Entry.comparingByKey());
        for (int i = 0; i < kvPair.size(); i++) {
            basicData.put("sync_key_name_" + i, kvPair.get(i).getKey());
            basicData.put("sync_key_value_" + i, kvPair.get(i).getValue());
        }
        // Unused slots up to index 4 are filled with empty strings. With at most five pairs the
        // result always holds twelve keys: table_name, caller and five name and value pairs.
        for (int i = kvPair.size(); i < 5; i++) {
            basicData.put("sync_key_name_" + i, "");
            basicData.put("sync_key_value_" + i, "");
        }
        return basicData;
    }

    public String getCaller() {
        return this.caller;
    }

    public Map<String, Object> getKeyValues() {
        return this.keyValues;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setKeyValues(Map<String, Object> keyValues) {
        this.keyValues = keyValues;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
