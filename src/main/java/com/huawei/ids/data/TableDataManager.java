package com.huawei.ids.data;

import com.huawei.hiai.utils.q;

import galnorix.hiaia.galnorix.hiaih.g;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 从xml读取表数据的管理类(单例)
 */
public class TableDataManager {
    /**
     * TAG
     */
    private static final String TAG = "TableDataManager";
    /**
     * xml configuration
     */
    private static final String DATA_FILE_PATH = "ids/data/table-data.xml";

    private Map<String, List<ATableObject>> mTableObjectMap;

    private TableDataManager() {
        // The table data is read once here and never reloaded.
        mTableObjectMap = new TableDataReader(q.a())
                .readDataFromXml(g.a().d(), DATA_FILE_PATH);
    }

    /**
     * get static instance
     *
     * @return instance
     */
    public static TableDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * get table data by table name
     *
     * @param tableName table name
     * @return table data by table name
     */
    public List<ATableObject> getTableObjects(String tableName) {
        // An unknown table name gets an empty immutable list, never null.
        if (mTableObjectMap == null || !mTableObjectMap.containsKey(tableName)) {
            return Collections.emptyList();
        }
        return mTableObjectMap.get(tableName);
    }

    /**
     * The holder class defers reading the XML until the first getInstance call, and the JVM's
     * class initialization builds the instance only once, even across threads.
     */
    private static class SingletonHolder {
        private static final TableDataManager INSTANCE = new TableDataManager();
    }
}
