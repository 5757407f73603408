package com.huawei.ids.core.local.database;

/**
 * Schema callbacks made while the database is opened. The DataBase passed wraps the raw handle
 * directly, not through DataBaseProxy.
 */
public interface IDataBaseHelper {
    /**
     * onCreate
     *
     * @param database database
     */
    void onCreate(DataBase database);

    /**
     * onDowngrade
     *
     * @param database   database
     * @param oldVersion old version
     * @param newVersion new version
     */
    void onDowngrade(DataBase database, int oldVersion, int newVersion);

    /**
     * onUpgrade
     *
     * @param database   database
     * @param oldVersion old version
     * @param newVersion new version
     */
    void onUpgrade(DataBase database, int oldVersion, int newVersion);
}
