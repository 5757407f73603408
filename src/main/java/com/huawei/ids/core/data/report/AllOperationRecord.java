/*
 * Keeps one shared record per table name, stored as JSON under the key Records, with the keys that
 * were inserted, updated or deleted and when, plus a list of sync property details with masked
 * ids. The instance is loaded lazily from a JSON preference on first use and falls back to an
 * empty record when nothing valid is stored. operationChanged stamps the current time under a key
 * in the matching map. detailsChanged wipes every table's details and counts and rebuilds them
 * from a list of sync properties, masking identifier values in scope rows. saveAllOperationRecord
 * writes the whole instance back under the class's simple name, and all three of these methods
 * hold one shared lock.
 */
package com.huawei.ids.core.data.report;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.sync.SyncProperty;
import com.huawei.ids.core.data.sync.local.SyncLocalDataHelper;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * all operation record info
 *
 */
public class AllOperationRecord {
    private static final String TAG = "OperationRecord";

    /**
     * Lazily created singleton; volatile so the double-checked read in getInstance sees a fully
     * built object.
     */
    private static volatile AllOperationRecord instance;

    /**
     * Key names whose scope values getScope masks; contains() matches case-sensitively, so both
     * spellings of each name are listed.
     */
    private static final List<String> ANONYMOUS_KEY_LIST = new ArrayList<String>() {
        {
            add("uid");
            add("uId");
            add("udid");
            add("udId");
        }
    };

    /**
     * Preference store used both to load the record in createInstance and to write it in
     * saveAllOperationRecord; it is resolved once, when the class loads.
     */
    private static final ISpUtil SP_UTIL = Container.getCurrent().getComponent(ISpUtil.class);

    /**
     * Single monitor shared by detailsChanged, operationChanged and saveAllOperationRecord, so
     * rebuilding, stamping and serializing do not interleave.
     */
    private static final Object LOCK = new Object();

    /**
     * all operation record map
     */
    @SerializedName("Records")
    private Map<String, OperationRecord> operationRecordMap;

    /**
     * Takes the given map as is, so its thread-safety is up to the caller, unlike the private
     * constructor, which starts with a concurrent map.
     */
    public AllOperationRecord(Map<String, OperationRecord> operationRecordMap) {
        this.operationRecordMap = operationRecordMap;
    }

    /**
     * Used by createInstance when no stored record can be read; the concurrent map lets tables be
     * added while another thread iterates.
     */
    private AllOperationRecord() {
        this.operationRecordMap = new ConcurrentHashMap<>();
    }

    /**
     * bean for operation record
     *
     */
    public static class OperationRecord {
        /**
         * detailChanged raises this by one with each detail it appends, and clearAllDetails resets
         * count and list together.
         */
        private int count;

        /**
         * Per-table insert, update and delete timestamps; clearAllDetails does not touch them, so
         * they build up across reports and saves.
         */
        private Operation operation;

        /**
         * Detail entries, emptied and refilled on every detailsChanged call.
         */
        private List<Detail> details;

        /**
         * constructor
         *
         * @param count count
         * @param operation operation
         * @param details details
         */
        public OperationRecord(int count, Operation operation, List<Detail> details) {
            this.count = count;
            this.operation = operation;
            this.details = details;
        }

        public int getCount() {
            return count;
        }

        public List<Detail> getDetails() {
            return details;
        }

        public Operation getOperation() {
            return operation;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDetails(List<Detail> details) {
            this.details = details;
        }

        public void setOperation(Operation operation) {
            this.operation = operation;
        }

        /**
         * bean of operation
         *
         */
        public static class Operation {
            /**
             * Each of the three maps holds a key mapped to the last time operationChanged saw that
             * operation, in epoch milliseconds as a decimal string; the JSON names are insert,
             * update and delete.
             */
            @SerializedName("insert")
            private Map<String, String> insertMap;

            @SerializedName("update")
            private Map<String, String> updateMap;

            @SerializedName("delete")
            private Map<String, String> deleteMap;

            /**
             * constructor
             *
             * @param insertMap insert map
             * @param updateMap update map
             * @param deleteMap delete map
             */
            public Operation(Map<String, String> insertMap, Map<String, String> updateMap,
                             Map<String, String> deleteMap) {
                this.insertMap = insertMap;
                this.updateMap = updateMap;
                this.deleteMap = deleteMap;
            }

            public Map<String, String> getDeleteMap() {
                return deleteMap;
            }

            public Map<String, String> getInsertMap() {
                return insertMap;
            }

            public Map<String, String> getUpdateMap() {
                return updateMap;
            }

            public void setDeleteMap(Map<String, String> deleteMap) {
                this.deleteMap = deleteMap;
            }

            public void setInsertMap(Map<String, String> insertMap) {
                this.insertMap = insertMap;
            }

            public void setUpdateMap(Map<String, String> updateMap) {
                this.updateMap = updateMap;
            }

            /**
             * Starts with empty concurrent maps so operationChanged can put into them without null
             * checks.
             */
            public Operation() {
                this.insertMap = new ConcurrentHashMap<>();
                this.updateMap = new ConcurrentHashMap<>();
                this.deleteMap = new ConcurrentHashMap<>();
            }
        }

        /**
         * bean of detail
         *
         */
        public static class Detail {
            /**
             * Masked sync id, or empty when getAnonymousId rejects the id.
             */
            private String id;

            private String direction;

            /**
             * Scope rows with identifier values masked and blank or table_name columns dropped;
             * stays empty unless the property's sync scope flag parses as true.
             */
            private List<Map<String, Object>> scope;

            /**
             * constructor
             *
             * @param id id
             * @param direction direction
             * @param scope scope
             */
            public Detail(String id, String direction, List<Map<String, Object>> scope) {
                this.id = id;
                this.direction = direction;
                this.scope = scope;
            }

            public String getDirection() {
                return direction;
            }

            public String getId() {
                return id;
            }

            public List<Map<String, Object>> getScope() {
                return scope;
            }

            public void setDirection(String direction) {
                this.direction = direction;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setScope(List<Map<String, Object>> scope) {
                this.scope = scope;
            }

            /**
             * detail
             */
            public Detail() {
                // These defaults are what detailChanged leaves in place when the id cannot be
                // masked or scope is not requested.
                this.id = "";
                this.direction = "";
                this.scope = new CopyOnWriteArrayList<>();
            }
        }

        /**
         * constructor
         */
        public OperationRecord() {
            // A new record has a zero count and empty containers, so addPropertyDetail and
            // operationChanged can append to it at once.
            this.count = 0;
            this.operation = new Operation();
            this.details = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Creates the table's record the first time the table is seen, then appends one detail; it is
     * reached only from detailsChanged under LOCK, so operationChanged cannot race the
     * get-then-put.
     */
    private void addPropertyDetail(SyncProperty syncProperty) {
        if (operationRecordMap.get(syncProperty.getTableName()) == null) {
            operationRecordMap.put(syncProperty.getTableName(), new OperationRecord());
        }
        detailChanged(syncProperty);
    }

    private void clearAllDetails() {
        // Details and count are reset but the table entry and its operation timestamps stay, so a
        // table with no current properties still appears with count 0.
        operationRecordMap.forEach((tableName, mapItem) -> {
            mapItem.getDetails().clear();
            mapItem.setCount(0);
        });
    }

    /**
     * operation status
     *
     */
    public enum Operate {
        /**
         * operation insert status
         */
        OPERATION_INSERT,

        /**
         * operation update status
         */
        OPERATION_UPDATE,

        /**
         * operation delete status
         */
        OPERATION_DELETE
    }

    /**
     * Reads the stored JSON, defaulting to an empty string, and parses it; a parse IdsException or
     * a null result both yield a fresh empty record, so this never returns null.
     */
    private static AllOperationRecord createInstance() {
        AllOperationRecord allOperationRecord;
        try {
            String allOperationRecordStr = SP_UTIL.getPref(ContextHolder.getAppContext(),
                AllOperationRecord.class.getSimpleName(), "");
            allOperationRecord = GsonUtil.parseStrToObject(allOperationRecordStr,
                AllOperationRecord.class);
        } catch (IdsException e) {
            allOperationRecord = null;
            Logger.warn(TAG, "parse sp file format invalid");
        }

        if (allOperationRecord == null) {
            return new AllOperationRecord();
        }

        return allOperationRecord;
    }

    /**
     * Builds one detail: the id is masked to its first three and last five characters and the
     * direction is copied; Boolean.parseBoolean ignores case and treats null or any other text as
     * false, so scope is filled only for a literal true.
     */
    private void detailChanged(SyncProperty syncProperty) {
        OperationRecord.Detail detail = new OperationRecord.Detail();
        detail.setId(CommonReportUtil.getAnonymousId(syncProperty.getSyncId()).orElse(""));
        detail.setDirection(syncProperty.getSyncDirection());
        if (Boolean.parseBoolean(syncProperty.getSyncScope())) {
            detail.setScope(getScope(syncProperty));
        }
        // Relies on addPropertyDetail having created the table entry; appending and then
        // incrementing keeps count in step with the list.
        operationRecordMap.get(syncProperty.getTableName()).getDetails().add(detail);
        operationRecordMap.get(syncProperty.getTableName()).setCount(operationRecordMap
                .get(syncProperty.getTableName()).getCount() + 1);
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static AllOperationRecord getInstance() {
        // Double-checked locking: the unlocked check skips the monitor once the instance is built,
        // and the second check stops two threads that both saw null from loading it twice.
        if (instance == null) {
            synchronized (AllOperationRecord.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the raw scope rows for the property and edits each row map in place before returning
     * the same list.
     */
    private List<Map<String, Object>> getScope(SyncProperty syncProperty) {
        SyncLocalDataHelper syncLocalDataHelper = Container.getCurrent().getComponent(SyncLocalDataHelper.class);
        List<Map<String, Object>> scopeList = syncLocalDataHelper.getRawSyncScopeList(syncProperty);
        for (Map<String, Object> map : scopeList) {
            // A row holds a fixed number of non-key columns plus a fixed-size group of columns per
            // key; subtracting and dividing recovers how many sync_key_name_i / sync_key_value_i
            // pairs to inspect, and integer division drops any remainder.
            int keyCount = (map.entrySet().size() - Contract.KvSyncScope.NON_KEY_VALUE_SET_COLUMN_NUMBERS)
                / Contract.KvSyncScope.KEY_VALUE_SET_SIZE;
            for (int i = 0; i < keyCount; i++) {
                Object keyValue = map.get("sync_key_name_" + i);
                // Only values whose key name is in ANONYMOUS_KEY_LIST are masked; for example, an
                // eleven-character value under udid becomes its first three characters, four
                // asterisks and its last five, while a value of eight characters or fewer becomes
                // empty and is then dropped by the filter below.
                if (keyValue != null && !StringUtils.isBlank(keyValue.toString())
                    && ANONYMOUS_KEY_LIST.contains(keyValue.toString())) {
                    String valueHash = map.get("sync_key_value_" + i).toString();
                    map.put("sync_key_value_" + i, CommonReportUtil.getAnonymousId(valueHash).orElse(""));
                }
            }
            // Drops blank-valued columns and the table_name column from every row before it is
            // reported.
            map.entrySet().removeIf(
                item -> StringUtils.isBlank(item.getValue().toString()) || item.getKey().equals("table_name"));
        }
        return scopeList;
    }

    /**
     * details changed
     *
     * @param syncProperties sync properties
     */
    public void detailsChanged(List<SyncProperty> syncProperties) {
        // Clearing and refilling under one lock means a concurrent save never serializes a
        // half-rebuilt set of details.
        synchronized (LOCK) {
            clearAllDetails();
            syncProperties.forEach(syncProperty -> {
                addPropertyDetail(syncProperty);
            });
        }
    }

    public Map<String, OperationRecord> getOperationRecordMap() {
        return operationRecordMap;
    }

    /**
     * operation changed
     *
     * @param tableName table name
     * @param key key
     * @param operate operate
     */
    public void operationChanged(String tableName, String key, Operate operate) {
        synchronized (LOCK) {
            // Tables are created on demand, so a key for a table not seen before starts a new
            // record.
            if (operationRecordMap.get(tableName) == null) {
                operationRecordMap.put(tableName, new OperationRecord());
            }

            // A repeated key in the same map overwrites its timestamp, so each map keeps only the
            // latest time per key.
            switch (operate) {
                case OPERATION_INSERT:
                    operationRecordMap.get(tableName).getOperation().getInsertMap().put(key,
                        String.valueOf(System.currentTimeMillis()));
                    break;
                case OPERATION_UPDATE:
                    operationRecordMap.get(tableName).getOperation().getUpdateMap().put(key,
                        String.valueOf(System.currentTimeMillis()));
                    break;
                case OPERATION_DELETE:
                    operationRecordMap.get(tableName).getOperation().getDeleteMap().put(key,
                        String.valueOf(System.currentTimeMillis()));
                    break;
                default:
                    Logger.info(TAG, "not supported operation");
            }
        }
    }

    /**
     * save all operation record
     */
    public void saveAllOperationRecord() {
        // Writes the shared instance as JSON under the class's simple name, the same key
        // createInstance reads; an IdsException is only logged.
        synchronized (LOCK) {
            try {
                SP_UTIL.storePref(ContextHolder.getAppContext(), AllOperationRecord.class.getSimpleName(),
                    GsonUtil.parseObjectToStr(instance));
            } catch (IdsException e) {
                Logger.warn(TAG, "save sp file format invalid");
            }
        }
    }

    public void setOperationRecordMap(Map<String, OperationRecord> operationRecordMap) {
        this.operationRecordMap = operationRecordMap;
    }

    @Override
    public String toString() {
        return "AllOperationRecord(operationRecordMap=" + this.getOperationRecordMap() + ")";
    }
}
