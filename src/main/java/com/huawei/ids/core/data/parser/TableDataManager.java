/*
 * Loads all data records once in the constructor and serves them either merged into one list or by
 * table name, both from the same map built by TableParser.
 */
package com.huawei.ids.core.data.parser;

import com.huawei.ids.core.data.parser.bean.Record;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Manager of the table data from table-data.xml
 *
 */
public class TableDataManager {
    private static final String TAG = "TableDataManager";

    private Map<String, List<Record>> tableDataMap;

    public TableDataManager() {
        tableDataMap = TableParser.parseTableDataMap();
    }

    public List<Record> getAllTableRecords() throws IdsException {
        List<Record> recordList = new ArrayList<>();
        // Null lists are skipped, and tables are visited in the map's iteration order.
        tableDataMap.forEach((key, value) -> Optional.ofNullable(value).ifPresent(recordList::addAll));
        return recordList;
    }

    public List<Record> getTableRecord(String tableName) throws IdsException {
        if (!tableDataMap.containsKey(tableName)) {
            // An unknown name fails with PARAM_INVALID instead of returning null.
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "no such table:%s", tableName);
        }
        return tableDataMap.get(tableName);
    }
}
