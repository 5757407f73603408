/*
 * Defines and migrates the schema of five entity tables, covering origin data, resource data,
 * cooperation registrations and two mobile-download support lists, through the create, downgrade
 * and upgrade callbacks of IDataBaseHelper. onCreate builds all five tables, and onDowngrade drops
 * them all and builds them again, so a downgrade discards their rows. onUpgrade does work only
 * when the old version is 4: it adds the two cooperation tables and leaves the other three and
 * their data untouched. The create statements here and in the upgrade step share the same DDL, so
 * an upgraded database ends up with the same cooperation tables as a fresh one.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.IDataBaseHelper;
import com.huawei.intelligence.utils.log.Logger;

/**
 * DeDataBaseHelper <BR>
 */
public class DeDataBaseHelper implements IDataBaseHelper {
    /**
     * The only old schema version that onUpgrade acts on; any other old version gets no migration.
     */
    private static final int DATABASE_VERSION_FOUR = 4;

    /**
     * Log tag passed to Logger by all three lifecycle callbacks.
     */
    private String tag;

    public DeDataBaseHelper(String tag) {
        this.tag = tag;
    }

    private void createEntitiesTable(DataBase dataBase) {
        // The primary key is the pair (origin_id, domain), so one origin_id can appear once per
        // domain, and inserting the same pair twice breaks the key.
        String createOriginDataTable = "CREATE TABLE IF NOT EXISTS t_entities_origin_datas (origin_id INTEGER(64) NOT NULL, "
                + "domain TEXT(64) NOT NULL,res_id TEXT(64) NOT NULL,res_value TEXT NOT NULL,res_path TEXT(256) NOT NULL,res_uri TEXT(256) ,"
                + "encrypt_mode INTEGER(8) NOT NULL,data_version INTEGER(32) NOT NULL,PRIMARY KEY (origin_id ,domain))";
        dataBase.execSql(createOriginDataTable);

        String createTResourceDataTable = "CREATE TABLE IF NOT EXISTS t_entities_res_datas (res_id TEXT(64) NOT NULL,"
                + "domain TEXT(64) NOT NULL,district TEXT(64) ,deviceType TEXT(64) ,productName TEXT(64) ,"
                + "romVersion TEXT(64) ,osVersion TEXT(64) ,version INTEGER(32) NOT NULL,supportSubRes TEXT(64) ,"
                + "subResName TEXT(64),subResVersion INTEGER(32),PRIMARY KEY (res_id ,domain))";
        dataBase.execSql(createTResourceDataTable);

        String createResourceCoopRegTable = "CREATE TABLE IF NOT EXISTS t_entities_res_coop_reg "
            + "(res_id TEXT(64) NOT NULL,domain TEXT(64) NOT NULL,business TEXT(64) NOT NULL,"
            + "PRIMARY KEY (res_id ,domain ,business))";
        dataBase.execSql(createResourceCoopRegTable);

        // A row here is unique per package, resource, domain and business together; the table
        // without the business column below keys on the first three only.
        String createCoopResourceSupportMobileDownload = "CREATE TABLE IF NOT EXISTS t_entities_coop_support_mobile_download "
            + "(res_id TEXT(64) NOT NULL DEFAULT '', domain TEXT(64) NOT NULL,packageName TEXT(64) NOT NULL,business TEXT(64) "
            + "NOT NULL,PRIMARY KEY (packageName ,res_id ,domain ,business))";
        dataBase.execSql(createCoopResourceSupportMobileDownload);

        String createTResourceSupportMobileDownload = "CREATE TABLE IF NOT EXISTS t_entities_support_mobile_download "
            + "(res_id TEXT(64) NOT NULL DEFAULT '', domain TEXT(64) NOT NULL,packageName TEXT(64) NOT NULL,"
            + "PRIMARY KEY (packageName ,res_id ,domain))";
        dataBase.execSql(createTResourceSupportMobileDownload);
    }

    /**
     * IF EXISTS lets this run when some or all of the tables are absent, as can happen for the two
     * tables added in version 5.
     */
    private void dropEntitiesTable(DataBase dataBase) {
        String dropOriginDataTable = "DROP TABLE IF EXISTS t_entities_origin_datas";
        dataBase.execSql(dropOriginDataTable);

        String dropTResourceDataTable = "DROP TABLE IF EXISTS t_entities_res_datas";
        dataBase.execSql(dropTResourceDataTable);

        String dropTResourceCoopRegTable = "DROP TABLE IF EXISTS t_entities_res_coop_reg";
        dataBase.execSql(dropTResourceCoopRegTable);

        String dropCoopSupportSql = "DROP TABLE IF EXISTS t_entities_coop_support_mobile_download";
        dataBase.execSql(dropCoopSupportSql);

        String dropSupportSql = "DROP TABLE IF EXISTS t_entities_support_mobile_download";
        dataBase.execSql(dropSupportSql);
    }

    /**
     * IF NOT EXISTS keeps this from failing if either table is already there. The DDL must stay
     * identical to the matching statements in createEntitiesTable, or upgraded and freshly created
     * databases will differ.
     */
    private void upgradeToV5(DataBase dataBase) {
        String createResourceCoopRegTable = "CREATE TABLE IF NOT EXISTS t_entities_res_coop_reg "
            + "(res_id TEXT(64) NOT NULL,domain TEXT(64) NOT NULL,business TEXT(64) NOT NULL,PRIMARY "
            + "KEY (res_id ,domain ,business))";
        dataBase.execSql(createResourceCoopRegTable);

        String createCoopResourceSupportMobileDownload = "CREATE TABLE IF NOT EXISTS t_entities_coop_support_mobile_download "
            + "(res_id TEXT(64) NOT NULL DEFAULT '', domain TEXT(64) NOT NULL,packageName TEXT(64) NOT NULL,"
            + "business TEXT(64) NOT NULL,PRIMARY KEY (packageName ,res_id ,domain ,business))";
        dataBase.execSql(createCoopResourceSupportMobileDownload);
    }

    /**
     * onCreate
     *
     * @param database 数据库
     */
    @Override
    public void onCreate(DataBase database) {
        Logger.info(this.tag, "DeDataBaseHelper onCreate");
        createEntitiesTable(database);
    }

    /**
     * onDowngrade
     *
     * @param database   数据库
     * @param oldVersion old
     * @param newVersion new
     */
    @Override
    public void onDowngrade(DataBase database, int oldVersion, int newVersion) {
        Logger.info(this.tag, "DeDataBaseHelper onDowngrade from %d to %d", oldVersion, newVersion);

        // Dropping first is required: with only the IF NOT EXISTS creates, the old tables and
        // their layouts would be kept.
        dropEntitiesTable(database);
        createEntitiesTable(database);
    }

    /**
     * onUpgrade
     *
     * @param database   数据库
     * @param oldVersion old
     * @param newVersion new
     */
    @Override
    public void onUpgrade(DataBase database, int oldVersion, int newVersion) {
        Logger.info(this.tag, "DeDataBaseHelper onUpgrade from %d to %d", oldVersion, newVersion);
        // Only oldVersion is examined and newVersion is ignored; for example, an upgrade from 4
        // runs upgradeToV5, while one from 3 changes nothing.
        switch (oldVersion) {
            case DATABASE_VERSION_FOUR:
                upgradeToV5(database);
                break;
            // Every old version other than 4 falls through with no schema change.
            default:
                // 空
        }
    }
}
