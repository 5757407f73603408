/*
 * Creates, upgrades and downgrades the CE-level schema: a fixed set of entity tables written as
 * inline SQL, extra tables described by TableEntity definitions loaded for "CE", and triggers that
 * cap tables by row count or age. onCreate builds the tables and then the triggers. onUpgrade
 * applies inline fixes for versions 1 to 3, a shared v4 script, then one JSON script per version
 * step. onDowngrade drops everything and rebuilds it. Trigger SQL is first collected into
 * triggerMap by addTriggerToMap and only then executed or dropped by name, so the map must be
 * filled before addSqlTrigger or dropSqlTrigger runs.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.data.utils.SqlUtil;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.IDataBaseHelper;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库辅助类
 */
public class CeDataBaseHelper implements IDataBaseHelper {
    /**
     * Downgrade script paths are built as this prefix, a version number and the suffix, for
     * example "ids/sql/downgrade_to_v5.json" for version 5.
     */
    private static final String DOWNGRADE_FROM_NEW_TO_OLD_PREFIX = "ids/sql/downgrade_to_v";

    private static final String DOWNGRADE_FROM_NEW_TO_OLD_SUFFIX = ".json";

    /**
     * Versions 1 to 3 get hand-written fixes in onUpgrade; version 4 is the first version whose
     * later steps come only from JSON upgrade scripts.
     */
    private static final int DATABASE_VERSION_ONE = 1;

    private static final int DATABASE_VERSION_TWO = 2;

    private static final int DATABASE_VERSION_THREE = 3;

    private static final int DATABASE_VERSION_FOUR = 4;

    /**
     * Upgrade script paths join prefix, from-version, connector, to-version and suffix, for
     * example "ids/sql/upgrade_from_v4_to_v5.json" for the step from 4 to 5.
     */
    private static final String UPGRADE_FROM_OLD_TO_NEW_PREFIX = "ids/sql/upgrade_from_v";

    private static final String UPGRADE_FROM_OLD_TO_NEW_CONNECT = "_to_v";

    private static final String UPGRADE_FROM_OLD_TO_NEW_SUFFIX = ".json";

    /**
     * Single script applied by every upgrade that starts at version 1, 2 or 3, after any inline
     * fixes for that version.
     */
    private static final String UPGRADE_TO_V4 = "ids/sql/upgrade_to_v4.json";

    /**
     * Log tag passed to every Logger call; it stays null when the no-argument constructor is used.
     */
    private String tag;

    /**
     * Trigger name to CREATE TRIGGER statement. Because names are keys, filling the map again
     * replaces entries instead of duplicating them. Execution follows HashMap iteration order, so
     * no trigger may depend on another being created first.
     */
    private Map<String, String> triggerMap = new HashMap<>();

    /**
     * 数据库辅助类的构造函数
     *
     * @param tag 日志tag
     */
    public CeDataBaseHelper(String tag) {
        this.tag = tag;
    }

    public CeDataBaseHelper() {}

    /**
     * Rebuilds the five tables whose layout changed after version 1 by dropping and recreating
     * them, so their existing rows are discarded.
     */
    private void upgradeForVersionOne(DataBase dataBase) {
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "entities_contacts");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "databus");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_device_install_app_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_device_support_app_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_smart_manager");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS entities_contacts (ownerid TEXT NOT NULL, exkey TEXT NOT NULL,value TEXT ,encrypt_mode INTEGER,language TEXT NOT NULL,location TEXT NOT NULL,ttl_time INTEGER,update_time INTEGER ,data_version INTEGER, PRIMARY KEY (ownerid, exkey, language, location))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS databus (key TEXT NOT NULL,exkey1 TEXT NOT NULL,exkey2 TEXT NOT NULL,exkey3 TEXT NOT NULL,value TEXT ,encrypt_mode INTEGER,language TEXT NOT NULL,location TEXT NOT NULL,ttl_time INTEGER ,update_time INTEGER ,data_version INTEGER, PRIMARY KEY (key, exkey1, exkey2, exkey3, language, location))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_device_install_app_datas (app_name TEXT(64) NOT NULL, package_name TEXT(64) ,data_version INTEGER(32) ,PRIMARY KEY (app_name))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_device_support_app_datas (device_type TEXT(64) NOT NULL,app_name TEXT(64) NOT NULL,package_name TEXT(64) ,app_id INTEGER(64) ,data_version INTEGER(32) ,PRIMARY KEY (device_type ,app_name))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_smart_manager (scenesType TEXT NOT NULL,timekey INTEGER NOT NULL,exkey TEXT NOT NULL,value TEXT , data_version INTEGER,update_time INTEGER , PRIMARY KEY (scenesType, timekey, exkey))");
    }

    /**
     * Discards and recreates only t_entities_smart_manager, the one table that differs for a
     * database at version 2.
     */
    private void upgradeForVersionTwo(DataBase dataBase) {
        Logger.debug(tag, "upgradeForVersionTwo");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_smart_manager");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_smart_manager (scenesType TEXT NOT NULL,timekey INTEGER NOT NULL,exkey TEXT NOT NULL,value TEXT , data_version INTEGER,update_time INTEGER , PRIMARY KEY (scenesType, timekey, exkey))");
    }

    /**
     * Runs the statements of upgrade_to_v4.json in list order. A null or empty list is logged and
     * nothing is executed.
     */
    private void upgradeToV4(DataBase database) {
        final List<String> sqlStatements = SqlUtil.getSqlStatements(UPGRADE_TO_V4, "CE");
        if (sqlStatements == null || sqlStatements.isEmpty()) {
            Logger.warn(tag, "get sql statements empty");
            return;
        }
        sqlStatements.forEach(database::execSql);
    }

    /**
     * Builds a trigger that fires after each insert once the table holds limitMax or more rows,
     * and deletes the rows that sort first by concreteItem, as many as the row count minus
     * keepLine. For entities_easy_access (6000, 5000, "tm"): at 6000 rows it deletes the 1000 rows
     * with the smallest tm and leaves 5000. The statement is only stored here; addSqlTrigger
     * executes it.
     */
    protected void addDataNumberTtlTriggerToMap(String tableName, String rowid, int limitMax, int keepLine,
        String concreteItem) {
        String ttlTriggerName = Contract.PRE_DATA_NUMBER_TTL_TRIGGER_NAME + tableName;
        String sql = Contract.PRE_SQL_CREATE_TRIGGER + ttlTriggerName + " AFTER INSERT ON " + tableName
            + " WHEN (SELECT count(*) FROM " + tableName + ")>=" + limitMax + " BEGIN DELETE FROM "
            + tableName + " WHERE " + rowid + " IN (SELECT " + rowid + " FROM "
            + tableName + " ORDER BY " + concreteItem + " LIMIT (SELECT count(*) -" + keepLine + " from "
            + tableName + " )); END;";
        triggerMap.put(ttlTriggerName, sql);
    }

    /**
     * Executes every statement collected in triggerMap. Each uses CREATE TRIGGER IF NOT EXISTS, so
     * running it again over existing triggers does not fail, but a changed definition does not
     * replace the old trigger.
     */
    protected void addSqlTrigger(DataBase dataBase) {
        for (Map.Entry<String, String> entry : triggerMap.entrySet()) {
            String ttlTriggerName = entry.getKey();
            String sql = entry.getValue();
            Logger.debug(tag, "addSqlTrigger:%s", ttlTriggerName);
            dataBase.execSql(sql);
        }
    }

    /**
     * Builds a trigger that, after an insert, deletes rows whose time column (milliseconds) is
     * older than now minus ttlDays. strftime('%s', datetime('now')) gives the current time in
     * seconds, so ttlDays is subtracted as seconds before the result is multiplied by 1000. For
     * example, 2592000 removes rows older than 30 days.
     */
    protected void addTimeTtlTriggerToMap(String tableName, String time, long ttlDays) {
        String ttlTriggerName = Contract.PRE_TIME_TTL_TRIGGER_NAME + tableName;
        String sql = Contract.PRE_SQL_CREATE_TRIGGER + ttlTriggerName + " AFTER INSERT ON " + tableName
            + " WHEN (SELECT count(*) FROM "
            + "(SELECT " + time + " FROM " + tableName + " WHERE " + time
            + "<(strftime('%s',(datetime('now')))-" + ttlDays + ")*1000))>0 "
            + "BEGIN DELETE FROM " + tableName + " WHERE " + time + "<(strftime('%s',(datetime('now')))-"
            + ttlDays + ")*1000; END;";
        triggerMap.put(ttlTriggerName, sql);
    }

    /**
     * Registers the four capping triggers. entities_intention_information keeps 2592000 seconds
     * (30 days) by tm. The resource download table keeps 259200 seconds by timestamp. The
     * used-entity table starts deleting at 2001 rows and keeps 2000 by updateTime, so one row is
     * removed on each insert that reaches the limit.
     */
    protected void addTriggerToMap() {
        addDataNumberTtlTriggerToMap("entities_easy_access", "_id", 6000, 5000, "tm");
        addTimeTtlTriggerToMap("entities_intention_information", "tm", 2592000L);
        addTimeTtlTriggerToMap(Contract.TableResDownload.TABLE_NAME, Contract.TableResDownload.TIME_STAMP,
            Contract.TableResDownload.TTL_TIME);
        addDataNumberTtlTriggerToMap(Contract.TableVaUsedEntity.TABLE_NAME, Contract.TableVaUsedEntity.ROWID,
            Contract.TableVaUsedEntity.USED_ENTITY_MAXIMUM, Contract.TableVaUsedEntity.USED_ENTITY_RESERVED,
            Contract.TableVaUsedEntity.USED_ENTITY_UPDATE_TIME);
    }

    /**
     * Creation order matters: the triggers reference these tables, so tables are created before
     * the trigger SQL is built and run.
     */
    protected void createDataBaseTable(DataBase dataBase) {
        createEntitiesTable(dataBase);
        createXmlTables(dataBase);
        addTriggerToMap();
        addSqlTrigger(dataBase);
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so calling this on a database that already
     * has these tables leaves them and their rows unchanged.
     */
    protected void createEntitiesTable(DataBase dataBase) {
        dataBase.execSql("CREATE TABLE IF NOT EXISTS databus (key TEXT NOT NULL,exkey1 TEXT NOT NULL,exkey2 TEXT NOT NULL,exkey3 TEXT NOT NULL,value TEXT ,encrypt_mode INTEGER,language TEXT NOT NULL,location TEXT NOT NULL,ttl_time INTEGER ,update_time INTEGER ,data_version INTEGER, PRIMARY KEY (key, exkey1, exkey2, exkey3, language, location))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS entities_contacts (ownerid TEXT NOT NULL, exkey TEXT NOT NULL,value TEXT ,encrypt_mode INTEGER,language TEXT NOT NULL,location TEXT NOT NULL,ttl_time INTEGER,update_time INTEGER ,data_version INTEGER, PRIMARY KEY (ownerid, exkey, language, location))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_common (key TEXT,owner_id TEXT,exkey1 TEXT,exkey2 TEXT,exkey3 TEXT,value TEXT,encrypt_mode INTEGER,language TEXT,location TEXT,ttl_time INTEGER,update_time INTEGER,data_version INTEGER,PRIMARY KEY (owner_id,key,exkey1,exkey2,exkey3,language,location))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_origin_datas (origin_id INTEGER(64) NOT NULL, domain TEXT(64) NOT NULL,res_id TEXT(64) NOT NULL,res_value TEXT NOT NULL,res_path TEXT(256) NOT NULL,res_uri TEXT(256) ,encrypt_mode INTEGER(8) NOT NULL,data_version INTEGER(32) NOT NULL,PRIMARY KEY (origin_id ,domain))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_res_datas (res_id TEXT(64) NOT NULL,domain TEXT(64) NOT NULL,district TEXT(64) ,deviceType TEXT(64) ,productName TEXT(64) ,romVersion TEXT(64) ,osVersion TEXT(64) ,version INTEGER(32) NOT NULL,supportSubRes TEXT(64) ,subResName TEXT(64),subResVersion INTEGER(32),PRIMARY KEY (res_id ,domain))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_device_install_app_datas (app_name TEXT(64) NOT NULL, package_name TEXT(64) ,data_version INTEGER(32) ,PRIMARY KEY (app_name))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_device_support_app_datas (device_type TEXT(64) NOT NULL,app_name TEXT(64) NOT NULL,package_name TEXT(64) ,app_id INTEGER(64) ,data_version INTEGER(32) ,PRIMARY KEY (device_type ,app_name))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS t_entities_smart_manager (scenesType TEXT NOT NULL,timekey INTEGER NOT NULL,exkey TEXT NOT NULL,value TEXT , data_version INTEGER,update_time INTEGER , PRIMARY KEY (scenesType, timekey, exkey))");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS entities_intention_information (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tm INTEGER NOT NULL,app TEXT NOT NULL,origText TEXT ,session TEXT ,intent TEXT NOT NULL,viaGreen BOOLEAN ,scenes TEXT ,sessionStatus INTEGER NOT NULL,predictedSessionStatus INTEGER NOT NULL,feedbackStatus INTEGER NOT NULL,ground TEXT ,feedbackValue INTEGER, extendField TEXT)");
        dataBase.execSql("CREATE TABLE IF NOT EXISTS entities_easy_access (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tm INTEGER NOT NULL,origText TEXT ,intent TEXT NOT NULL,scenes TEXT ,confidence INTEGER NOT NULL,freq INTEGER NOT NULL,score REAL NOT NULL,groupId INTEGER NOT NULL, extendField TEXT)");
    }

    /**
     * Creates one table per TableEntity loaded for the "CE" level. SqlUtil.createSqlTableInfo
     * supplies the text that follows "CREATE TABLE IF NOT EXISTS ". Null entries are logged and
     * skipped, so one missing definition does not stop the other tables.
     */
    protected void createXmlTables(DataBase dataBase) {
        TableEntityManager tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);
        Map<String, TableEntity> groupedTableEntities = tableEntityManager.getLoadedEntityMap("CE");
        for (Map.Entry<String, TableEntity> entry : groupedTableEntities.entrySet()) {
            if (entry.getValue() == null) {
                Logger.error(tag, "table entity is null,table name:" + entry.getKey());
                continue;
            }
            String sql = SqlUtil.createSqlTableInfo(entry.getKey(), entry.getValue());
            dataBase.execSql(Contract.PRE_SQL_CREATE_TABLE + sql);
            Logger.info(tag, "create table:" + entry.getKey());
        }
    }

    /**
     * Runs the downgrade scripts for versions 4 up to, but not including, the given version. For
     * example, version 6 loads downgrade_to_v4.json and then downgrade_to_v5.json. Versions 1 to 4
     * run no script, and zero or negative versions are rejected with a log. A missing or empty
     * script is logged and skipped.
     */
    protected void dropAllTableUsedByCurrentVersion(int version, DataBase dataBase) {
        if (version <= 0) {
            Logger.error(tag, "dropAllTableUsedByCurrentVersion currentVersion invalid");
            return;
        }
        for (int downVersion = DATABASE_VERSION_FOUR; downVersion < version; downVersion++) {
            String fileName = DOWNGRADE_FROM_NEW_TO_OLD_PREFIX + downVersion + DOWNGRADE_FROM_NEW_TO_OLD_SUFFIX;
            final List<String> sqlStatements = SqlUtil.getSqlStatements(fileName, "CE");
            if (sqlStatements == null || sqlStatements.isEmpty()) {
                Logger.warn(tag, "get downgrade sql statements for %d empty", downVersion);
                continue;
            }
            sqlStatements.forEach(dataBase::execSql);
        }
    }

    /**
     * Drops the fixed tables, runs the downgrade scripts, then drops the triggers. addTriggerToMap
     * must run before dropSqlTrigger, or the map of names to drop could be empty.
     */
    protected void dropDataBaseTable(DataBase dataBase, int version) {
        dropEntitiesTable(dataBase);
        dropAllTableUsedByCurrentVersion(version, dataBase);
        addTriggerToMap();
        dropSqlTrigger(dataBase);
    }

    /**
     * The XML-defined tables are not dropped here; only the downgrade scripts can remove them, and
     * createXmlTables keeps any that remain.
     */
    protected void dropEntitiesTable(DataBase dataBase) {
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "databus");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "entities_contacts");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_origin_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_res_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_device_install_app_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_device_support_app_datas");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_common");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "t_entities_smart_manager");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "entities_easy_access");
        dataBase.execSql(Contract.PRE_SQL_DROP_TABLE + "entities_intention_information");
    }

    /**
     * Drops triggers by the names stored in triggerMap only. A trigger whose name is not in the
     * map is left in place.
     */
    protected void dropSqlTrigger(DataBase dataBase) {
        for (String ttlTriggerName : triggerMap.keySet()) {
            String sql = Contract.PRE_SQL_DROP_TRIGGER + ttlTriggerName;
            Logger.debug(tag, "dropSqlTrigger:%s", ttlTriggerName);
            dataBase.execSql(sql);
        }
    }

    @Override
    public void onCreate(DataBase dataBase) {
        Logger.info(tag, "CeDataBaseHelper onCreate");
        createEntitiesTable(dataBase);
        createXmlTables(dataBase);
        addTriggerToMap();
        addSqlTrigger(dataBase);
    }

    @Override
    public void onDowngrade(DataBase dataBase, int oldVersion, int newVersion) {
        Logger.info(tag, "CeDataBaseHelper onDowngrade from %d to %d", oldVersion, newVersion);
        dropDataBaseTable(dataBase, newVersion);
        createDataBaseTable(dataBase);
    }

    @Override
    public void onUpgrade(DataBase dataBase, int oldVersion, int newVersion) {
        Logger.info(tag, "CeDataBaseHelper onUpgrade from %d to %d", oldVersion, newVersion);
        if (oldVersion == DATABASE_VERSION_ONE) {
            upgradeForVersionOne(dataBase);
            upgradeToV4(dataBase);
        }
        if (oldVersion == DATABASE_VERSION_TWO) {
            upgradeForVersionTwo(dataBase);
            upgradeToV4(dataBase);
        }
        if (oldVersion == DATABASE_VERSION_THREE) {
            upgradeToV4(dataBase);
        }
        upgradeFromOldToNew(oldVersion, newVersion, dataBase);
    }

    /**
     * Applies each step script from max(oldVersion, 4) up to newVersion in ascending order. If
     * oldVersion is not below newVersion, it logs and does nothing. A missing step script is
     * logged and skipped, and the loop moves on to the next step.
     */
    protected void upgradeFromOldToNew(int oldVersion, int newVersion, DataBase dataBase) {
        if (oldVersion >= newVersion) {
            Logger.error(tag, "upgradeFromOldToNew oldVersion bigger than new version");
            return;
        }
        for (int upVersion = Math.max(oldVersion, DATABASE_VERSION_FOUR); upVersion < newVersion; upVersion++) {
            String fileName = UPGRADE_FROM_OLD_TO_NEW_PREFIX + upVersion + UPGRADE_FROM_OLD_TO_NEW_CONNECT
                + (upVersion + 1) + UPGRADE_FROM_OLD_TO_NEW_SUFFIX;
            final List<String> sqlStatements = SqlUtil.getSqlStatements(fileName, "CE");
            if (sqlStatements == null || sqlStatements.isEmpty()) {
                Logger.warn(tag, "get sql statements for %d to %d empty", upVersion, (upVersion + 1));
                continue;
            }
            sqlStatements.forEach(dataBase::execSql);
        }
    }
}
