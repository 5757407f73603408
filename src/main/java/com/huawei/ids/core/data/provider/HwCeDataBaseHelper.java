/*
 * Adds a log tag to CeDataBaseHelper and routes each lifecycle callback to the inherited schema
 * steps. onCreate builds entity and XML tables, then fills the trigger map and installs SQL
 * triggers, in that order. onDowngrade drops tables according to the new version and recreates
 * them, and onUpgrade hands both versions to the inherited migration.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.local.database.DataBase;
import com.huawei.intelligence.utils.log.Logger;

/**
 * HwCeDataBaseHelper <BR>
 */

public class HwCeDataBaseHelper extends CeDataBaseHelper {
    private String tag;

    public HwCeDataBaseHelper(String tag) {
        this.tag = tag;
    }

    /**
     * onCreate
     *
     * @param database 数据库
     */
    @Override
    public void onCreate(DataBase database) {
        Logger.info(this.tag, "HwCeDataBaseHelper onCreate");
        createEntitiesTable(database);
        createXmlTables(database);
        addTriggerToMap();
        addSqlTrigger(database);
    }

    /**
     * onDowngrade
     *
     * @param db         数据库
     * @param oldVersion old
     * @param newVersion new
     */
    @Override
    public void onDowngrade(DataBase db, int oldVersion, int newVersion) {
        Logger.info(this.tag, "HwCeDataBaseHelper onDowngrade from %d to %d", oldVersion, newVersion);

        // The drop uses newVersion, not oldVersion, and the rebuild follows it.
        dropDataBaseTable(db, newVersion);
        createDataBaseTable(db);
    }

    /**
     * onUpgrade
     *
     * @param db         数据库
     * @param oldVersion old
     * @param newVersion new
     */
    @Override
    public void onUpgrade(DataBase db, int oldVersion, int newVersion) {
        Logger.info(this.tag, "HwCeDataBaseHelper onUpgrade from %d to %d", oldVersion, newVersion);
        upgradeFromOldToNew(oldVersion, newVersion, db);
    }

    /**
     * Leaves tag null, so the log calls above run with a null tag.
     */
    public HwCeDataBaseHelper() {
    }
}
