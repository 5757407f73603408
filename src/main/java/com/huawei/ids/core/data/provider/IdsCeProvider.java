/*
 * Backs the CE content provider with one of two stores: an encrypted HwDataBase-backed database
 * and an older AndroidDataBase-backed one. On init it widens the cursor window, then builds the
 * HwDataBase store with a key obtained through HuksUtil. Until a shared pref records that the copy
 * was done, it also copies KV tables, RDB tables and a fixed list of plain tables from the older
 * store into the new one, then deletes the old files. If building the HwDataBase store throws, the
 * AndroidDataBase store is used instead. Either way, table-ageing SQL runs on a background thread
 * when a day has passed since the last run.
 */
package com.huawei.ids.core.data.provider;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwsqlite.SQLiteConstraintException;
import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.security.KeyManagement;
import com.huawei.ids.core.base.utils.FileUtil;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.dao.rdb.IRdbDataDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.data.utils.HuksUtil;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.local.database.AndroidDataBase;
import com.huawei.ids.core.local.database.AndroidRowValues;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.DataBaseProxy;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.database.hwdatabase.HwDataBase;
import com.huawei.ids.core.resource.age.TableAgeManager;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

/**
 * ce db provider
 *
 */
public class IdsCeProvider extends AbsIdsProvider {
    private static final String TAG = "IdsCeProvider";
    /**
     * Keys under which settings, lazily built databases and their proxies are registered in the
     * component container; the plain names serve the AndroidDataBase store and the hw-prefixed
     * names serve the HwDataBase store.
     */
    private static final String DATABASE = "CeDataBase";
    private static final String DATABASE_PROXY = "CeDataBaseProxy";
    private static final String DATABASE_SETTINGS = "CeDataBaseSettings";
    private static final String HW_CE_DATABASE = "hwCeDataBase";
    private static final String HW_CE_DATABASE_PROXY = "hwCeDataBaseProxy";
    private static final String HW_DATABASE_SETTINGS = "hwDatabaseSettings";
    private static final String HW_CE_DATABASE_HELPER = "HwCeDataBaseHelper";
    /**
     * Shared-pref keys. One flags a finished copy, one holds the Base64 form of the message that
     * the database key is derived from, and one holds the last ageing time in milliseconds.
     */
    private static final String IS_DATABASE_TRANSFERRED = "is_database_transferred";
    /**
     * Column names that decryptMsg looks for in each copied row; a row is decrypted only when it
     * has both columns.
     */
    private static final String ENCRYPT_MODE = "encrypt_mode";
    private static final String ENCRYPT_MSG = "encrypt_msg";
    private static final String DATA_AGE_KEY = "ids_ce_data_age";
    /**
     * One day in milliseconds, 86,400,000, used by needAge as the minimum distance from the last
     * ageing run.
     */
    private static final long AGE_PERIOD = TimeUnit.DAYS.toMillis(1);
    private static final String DATABASE_NAME = "ids_database.db";
    private static final String HW_DATABASE_NAME = "ids_encrypt_db";
    /**
     * Schema version passed to both DataBaseSettings, so both helpers see the same version number.
     */
    private static final int VERSION = 25;
    private static final String CURSOR_WINDOW_FILED_NAME = "sCursorWindowSize";
    /**
     * Cursor window size written by reflection: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int CURSOR_WINDOW_SIZE = 10 * 1024 * 1024;
    private static final String DATABASE_PATH_JOURNAL = "-journal";
    private static final String QUERY_ALL_CLAUSE = "SELECT * FROM ";
    private static final String VALUE = "value";
    /**
     * Static, so it lasts for the whole process: once databaseRecovery has run, a later settings
     * failure in initHwDataBase throws instead of starting another recovery.
     */
    private static boolean recoveryFlag = false;
    /**
     * Tables copied by transferOtherData with a raw SELECT *, with no entity schema; every column
     * of each row is copied as a string.
     */
    private static final List<String> OTHER_TABLES = new ArrayList<String>() {
        {
            add("databus");
            add("entities_contacts");
            add("t_entities_common");
            add("t_entities_origin_datas");
            add("t_entities_res_datas");
            add("t_entities_device_install_app_datas");
            add("t_entities_device_support_app_datas");
            add("t_entities_smart_manager");
            add("entities_intention_information");
            add("entities_easy_access");
        }
    };
    /**
     * Set once in initDataBase; the transfer methods assign it back to idsProvider after each read
     * from the old store.
     */
    private IdsProvider hwProvider;

    @Override
    protected void initIdsProvider() {
        Logger.info(TAG, "init ce db");

        // 修改光标窗口大小
        initCursorWindowSize();

        // 初始化华为版数据库
        AndroidContext context = new AndroidContext(getContext());
        // Runs after initCursorWindowSize, so the new window size is already set when
        // initDataBase's copy step opens cursors.
        initDataBase(context);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");

        // Maps the "CE" key to an authority built from the package name, e.g. package com.example
        // gives com.example.provider.idsCeProvider.
        Contract.addAuthorityMap("CE", getContext().getPackageName() + ".provider.idsCeProvider");
        return true;
    }

    /**
     * 设置CursorWindow大小
     */
    private void initCursorWindowSize() {
        try {
            // Writes the static field with a null target because it is a static member of
            // CursorWindow. If the field is missing or blocked, the error is only logged and the
            // default size stays.
            Field field =  CursorWindow.class.getDeclaredField(CURSOR_WINDOW_FILED_NAME);
            field.setAccessible(true);
            field.set(null, CURSOR_WINDOW_SIZE);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.error(TAG, "initCursorWindowSize exception");
        }
    }

    /**
     * 初始化数据库，安全版迁移华为版成功则使用华为版，安全版迁移华为版失败则使用安全版
     *
     * @param context context
     */
    private void initDataBase(AndroidContext context) {
        try {
            // Both idsProvider and hwProvider point at the new store before the copy, and the
            // transfer methods switch idsProvider back and forth during it.
            hwProvider = initHwDataBase(context);
            idsProvider = hwProvider;

            boolean isDatabaseTransferred = Container.getCurrent().getComponent(ISpUtil.class)
                      .getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, false);
            Logger.info(TAG, "isDatabaseTransferred: " + isDatabaseTransferred);
            // The flag is stored as true once transferData returns without throwing. Per-table
            // count mismatches inside it are only logged, so they do not stop the flag being set.
            if (!isDatabaseTransferred) {
                transferData(context);
                Container.getCurrent().getComponent(ISpUtil.class)
                         .storePref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, true);
                // Deletion happens only after the flag is stored, so a throw from the copy leaves
                // the old files in place for the fallback path.
                deleteOldFiles();
            }
            // needAge also records the first-run time, so the first launch never ages.
            if (needAge()) {
                ThreadPoolUtil.getInstance()
                        .getDefaultThreadPool()
                        .execute(this::ageHwDataBase);
            }
        } catch (Exception e) {
            // 数据库异常，没有升级华为版
            Logger.error(TAG, "initDataBase failed, keep using old database");
            // Resetting the flag makes the next launch try the copy again if the HwDataBase store
            // can be built then.
            Container.getCurrent().getComponent(ISpUtil.class)
                      .storePref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, false);
            idsProvider = initAndroidDataBase(context);
            if (needAge()) {
                ThreadPoolUtil.getInstance()
                        .getDefaultThreadPool()
                        .execute(this::ageCeDataBase);
            }
        }
    }

    /**
     * 初始化安全版数据库
     *
     * @param context AndroidContext
     * @return IdsProvider
     */
    private IdsProvider initAndroidDataBase(AndroidContext context) {
        Logger.info(TAG, "initAndroidDataBase begin");
        // The empty path argument differs from initHwDataBase, which passes an explicit databases
        // directory.
        DataBaseSettings settings = new DataBaseSettings(context, "", DATABASE_NAME,
                VERSION, new CeDataBaseHelper("IdsCeProvider"));
        getContainer().registerComponent(DATABASE_SETTINGS, settings);
        // Database and proxy are lazy; asking for DATABASE_PROXY on the next line triggers their
        // creation through createAndroidDataBase. transferData relies on these registrations so
        // that transferOtherData can fetch DATABASE directly.
        getContainer().registerLazyComponent(DATABASE, this::createAndroidDataBase);
        getContainer().registerLazyComponent(DATABASE_PROXY, () -> DataBaseProxy.getProxy(DATABASE));

        DataBase proxy = getContainer().getComponent(DATABASE_PROXY);

        File dbFile = new File(proxy.getPath());
        // The file is labelled after the proxy has opened the database, since the path comes from
        // the proxy.
        createDatabaseLabel(dbFile);
        return new CeProvider(proxy);
    }

    private AndroidDataBase createAndroidDataBase() {
        return new AndroidDataBase(getContainer()
                .getComponent(DATABASE_SETTINGS));
    }

    /**
     * 初始化华为版数据库
     *
     * @param context AndroidContext
     * @return IdsProvider
     */
    private IdsProvider initHwDataBase(AndroidContext context) {
        Logger.info(TAG, "initHwDataBase begin");
        DataBaseSettings settings;
        // Only building the settings and fetching the key are guarded. Exceptions from the
        // container registration and proxy creation below go to initDataBase's catch.
        try {
            String dbPath = getContext().getDataDir().getAbsolutePath() + "/databases/";
            settings = new DataBaseSettings(context, dbPath, HW_DATABASE_NAME,
                    VERSION, new HwCeDataBaseHelper(HW_CE_DATABASE_HELPER));
            settings.setEncryptKeys(getDecryptMsg());
        } catch (Exception e) {
            Logger.info(TAG, "exceptions");
            // The first failure wipes the store and its key and retries through databaseRecovery.
            // A failure while recoveryFlag is already set ends in a DATABASE_EXCEPTION.
            if (recoveryFlag) {
                Logger.error(TAG, "initHwDataBase failed");
                throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "initHwDataBase failed");
            } else {
                Logger.error(TAG, "first time initiate database failed");
                return databaseRecovery(context);
            }
        }
        getContainer().registerComponent(HW_DATABASE_SETTINGS, settings);
        getContainer().registerLazyComponent(HW_CE_DATABASE, this::createHwDataBase);
        getContainer().
                registerLazyComponent(HW_CE_DATABASE_PROXY, () -> DataBaseProxy.getProxy(HW_CE_DATABASE));

        DataBase proxy = getContainer().getComponent(HW_CE_DATABASE_PROXY);

        File dbFile = new File(proxy.getPath());
        createDatabaseLabel(dbFile);
        return new CeProvider(proxy);
    }

    private HwDataBase createHwDataBase() {
        return new HwDataBase(getContainer()
                .getComponent(HW_DATABASE_SETTINGS));
    }

    /**
     * 数据库异常，删除数据库文件重新初始化
     *
     * @param context AndroidContext
     */
    private IdsProvider databaseRecovery(AndroidContext context) {
        Logger.info(TAG, "databaseRecovery begin");
        // Set before the retry so that the recursive initHwDataBase call cannot recurse again.
        recoveryFlag = true;
        String dbPath = getContext().getDataDir().getAbsolutePath() + "/databases/" + HW_DATABASE_NAME;
        try {
            // 删除数据库文件
            FileUtil.deleteFile(dbPath);
            FileUtil.deleteFile(dbPath + DATABASE_PATH_JOURNAL);

            // 清除已有密钥信息
            Container.getCurrent().getComponent(ISpUtil.class)
                      .deletePref(ContextHolder.getAppContext(), Arrays.asList(ENCRYPT_MSG, IS_DATABASE_TRANSFERRED));
            return initHwDataBase(context);
        } catch (IdsException e) {
            Logger.error(TAG, "databaseRecovery failed");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "databaseRecovery failed");
        }
    }

    /**
     * Returns the key bytes for the HwDataBase store. It reads the stored Base64 message, or
     * generates and stores one when the pref is absent or decodes to no bytes, then derives the
     * key with HuksUtil.generateDecryptMsg.
     */
    private byte[] getDecryptMsg() {
        String encryptMsg = (String) Container.getCurrent()
                .getComponent(ISpUtil.class)
                .getPref(ContextHolder.getAppContext(), ENCRYPT_MSG, "");
        byte[] encryptMsgByte = Base64.decode(encryptMsg.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // The stored message is reused on later launches, so the same key is derived; the store
        // can only be reopened while this pref survives.
        if (encryptMsgByte == null || encryptMsgByte.length == 0) {
            encryptMsgByte = HuksUtil.generateEncryptMsg();
            Container.getCurrent()
                    .getComponent(ISpUtil.class)
                    .storePref(ContextHolder.getAppContext(), ENCRYPT_MSG,
                            new String(Base64.encode(encryptMsgByte, Base64.DEFAULT), StandardCharsets.UTF_8));
        }
        return HuksUtil.generateDecryptMsg(encryptMsgByte);
    }

    /**
     * 安全版数据库老化
     */
    private void ageCeDataBase() {
        ageTableData((DataBase) getContainer().getComponent(DATABASE_PROXY));
    }

    /**
     * 华为版数据库老化
     */
    private void ageHwDataBase() {
        ageTableData((DataBase) getContainer().getComponent(HW_CE_DATABASE_PROXY));
    }

    /**
     * Runs every statement from TableAgeManager against the given store. A SQLException in one
     * statement is logged and the rest still run. The age time is updated only when there was at
     * least one statement.
     */
    private void ageTableData(DataBase dataBase) {
        List<String> sql = Container.getCurrent().getComponent(TableAgeManager.class).getAgeSql();
        if (sql == null || sql.isEmpty()) {
            return;
        }
        sql.forEach(age -> {
            try {
                Logger.debug(TAG, "age sql:%s", age);
                dataBase.execSql(age);
            } catch (SQLException e) {
                Logger.warn(TAG, "age table data sql exception");
            }
        });
        updateAgeTime();
    }

    /**
     * Returns false on the first call after storing now as the baseline. After that it returns
     * true only when the clock is at least a day away from the last run in either direction. E.g.
     * with the last run at T: T+12h gives false, T+25h gives true, and T-2 days (clock moved back)
     * gives true.
     */
    private boolean needAge() {
        ISpUtil spUtil = Container.getCurrent().getComponent(ISpUtil.class);
        ContextHolder context = ContextHolder.getAppContext();
        long lastAgeTime = spUtil.getPref(context, DATA_AGE_KEY, 0L);
        long currentTime = System.currentTimeMillis();
        if (lastAgeTime == 0) {
            Logger.debug(TAG, "first time age");
            spUtil.storePref(context, DATA_AGE_KEY, currentTime);
            return false;
        }
        if (currentTime < lastAgeTime + AGE_PERIOD && (currentTime + AGE_PERIOD) > lastAgeTime) {
            Logger.debug(TAG, "not need age, last age time:%d, current time:%d",
                    lastAgeTime, currentTime);
            return false;
        }
        return true;
    }

    private void updateAgeTime() {
        Container.getCurrent()
                 .getComponent(ISpUtil.class)
                 .storePref(ContextHolder.getAppContext(), DATA_AGE_KEY, System.currentTimeMillis());
    }

    /**
     * 将旧数据库里面的数据迁移到华为版数据库
     *
     * @param context AndroidContext
     */
    private void transferData(AndroidContext context) {
        // Also registers the AndroidDataBase components, which transferOtherData and the later
        // cleanup rely on.
        Logger.info(TAG, "transferData begin");
        IdsProvider androidProvider = initAndroidDataBase(context);

        TableEntityManager tableEntityManager =
                Container.getCurrent().getComponent(TableEntityManager.class);

        // The && chain stops at the first false result, and later groups are skipped. Each group
        // returns true once its loop ends.
        boolean result = transferKvData(androidProvider, tableEntityManager)
            && transferRdbData(androidProvider, tableEntityManager)
            && transferOtherData(androidProvider);

        if (result) {
            Logger.info(TAG, "transferData success");
        } else {
            Logger.error(TAG, "transferData failed");
        }
    }

    /**
     * Copies each KV table named by the entity manager. It reads all rows through the kvSync DAO
     * while idsProvider is the old provider, inserts them into the HwDataBase store, then compares
     * row counts. A mismatch is only logged.
     */
    private boolean transferKvData(IdsProvider androidProvider, TableEntityManager tableEntityManager) {
        Logger.info(TAG, "transferKvData begin");
        // get kv data table name
        Set<String> kvTableNames = tableEntityManager.getKvTableEntity().keySet();
        // query all kv data from old table
        for (String tableName : kvTableNames) {
            idsProvider = androidProvider;
            IKvSyncDao kvSyncDao = (IKvSyncDao) DaoFactory.getDaoFactory("kvSync").getDao("local", "t_kv_sync_property");
            KvData kvData = new KvData();
            kvData.setTableName(tableName);
            kvData.setValue(new ArrayList<>());
            CommonResponseData queryResponse = kvSyncDao.queryAllWithoutCheckPermission(kvData, "CE");
            Logger.info(TAG, "queryResponse retCode: " + queryResponse.getStatusCode());
            Logger.info(TAG, "tableName: " + tableName + " size: " + queryResponse.getDataValues().size());

            // insert all kv data into new table
            idsProvider = hwProvider;
            // Inserts go to the HW_CE_DATABASE component itself rather than through
            // HW_CE_DATABASE_PROXY.
            DataBase proxy = getContainer().getComponent(HW_CE_DATABASE);
            for (Map<String, Object> dataValue : queryResponse.getDataValues()) {
                try {
                    proxy.insert(tableName,
                            getColumnValues(tableEntityManager.getKvTableEntity(tableName).getAllFields(), dataValue));
                } catch (IdsException | SQLiteConstraintException e) {
                    Logger.info(TAG, "insert kv data already exist");
                }
            }
            RowValues newValue = proxy.query(QUERY_ALL_CLAUSE + tableName, null);
            // A count equal to the source size counts as success. This includes rows that were
            // already present before the copy, so existing duplicates can still give a match.
            if (newValue.getCount() == queryResponse.getDataValues().size()) {
                Logger.info(TAG, "tableName: " + tableName + " transfer KvData succeed");
            } else {
                Logger.error(TAG, "tableName: " + tableName + " transfer KvData failed");
            }
            closeCursor(newValue);
        }
        Logger.info(TAG, "transferKvData success");
        return true;
    }

    /**
     * Same flow as transferKvData for RDB tables: it reads through the rdb DAO with no search
     * criteria while idsProvider is the old provider, then inserts into the HwDataBase store and
     * checks counts.
     */
    private boolean transferRdbData(IdsProvider androidProvider, TableEntityManager tableEntityManager) {
        Logger.info(TAG, "transferRdbData begin");
        // get rdb data table name
        Set<String> rdbTableNames = tableEntityManager.getRdbTableEntity().keySet();
        // query all rdb data from old table
        for (String tableName : rdbTableNames) {
            idsProvider = androidProvider;
            IRdbDataDao rdbDataDao = (IRdbDataDao)
                    DaoFactory.getDaoFactory("rdb").getDao("local", "t_authority_table_level");
            RdbData rdbData = RdbData.builder().tableName(tableName).searchCriteria(null).build();
            CommonResponseData queryResponse = rdbDataDao.query(rdbData, "CE");
            Logger.info(TAG, "queryResponse retCode: " + queryResponse.getStatusCode());
            Logger.info(TAG, "tableName: " + tableName + " size: " + queryResponse.getDataValues().size());

            // insert all rdb data into new table
            idsProvider = hwProvider;
            DataBase proxy = getContainer().getComponent(HW_CE_DATABASE);
            for (Map<String, Object> dataValue : queryResponse.getDataValues()) {
                try {
                    proxy.insert(
                            tableName,
                            getColumnValues(tableEntityManager.getRdbTableEntity(tableName).getAllFields(), dataValue));
                } catch (IdsException | SQLiteConstraintException e) {
                    Logger.info(TAG, "insert rdb data already exist");
                }
            }
            RowValues newValue = proxy.query(QUERY_ALL_CLAUSE + tableName, null);
            if (newValue.getCount() == queryResponse.getDataValues().size()) {
                Logger.info(TAG, "tableName: " + tableName + " transfer RdbData succeed");
            } else {
                Logger.error(TAG, "tableName: " + tableName + " transfer RdbData failed");
            }
            closeCursor(newValue);
        }
        Logger.info(TAG, "transferRdbData success");
        return true;
    }

    /**
     * Copies each table in OTHER_TABLES by reading it raw from the old DATABASE component. A table
     * with no rows is logged as done, and no insert or count check is made for it.
     */
    private boolean transferOtherData(IdsProvider androidProvider) {
        Logger.info(TAG, "transferOtherData begin");
        for (String tableName : OTHER_TABLES) {
            idsProvider = androidProvider;
            RowValues newValue = ((DataBase) getContainer().getComponent(DATABASE))
                .query(QUERY_ALL_CLAUSE + tableName, null);
            idsProvider = hwProvider;
            Logger.info(TAG, "tableName: " + tableName + " size: " + newValue.getCount());
            // getRowValues closes the cursor behind newValue when it is an AndroidRowValues, and
            // decrypts encrypted values before insert.
            List<Map<String, Object>> oldValue = getRowValues(newValue);
            if (oldValue == null || oldValue.isEmpty()) {
                Logger.info(TAG, "tableName: " + tableName + " transfer other data succeed");
            } else {
                DataBase proxy = getContainer().getComponent(HW_CE_DATABASE);
                for (Map<String, Object> value : oldValue) {
                    try {
                        proxy.insert(tableName, getColumnValues(value));
                    } catch (IdsException | SQLiteConstraintException e) {
                        Logger.info(TAG, "insert other data already exist");
                    }
                }
                RowValues nValue = proxy.query(QUERY_ALL_CLAUSE + tableName, null);
                if (nValue.getCount() == oldValue.size()) {
                    Logger.info(TAG, "tableName: " + tableName + " transfer other data succeed");
                } else {
                    Logger.error(TAG, "tableName: " + tableName + " transfer other data failed");
                }
                closeCursor(nValue);
            }
        }
        Logger.info(TAG, "transferOtherData success");
        return true;
    }

    /**
     * Builds insert values from one source row, checked against the table's entity fields. Each
     * key must match a field name, or a PARAM_INVALID IdsException is thrown. Auto-increment
     * fields are dropped so the new table assigns them. E.g. fields [id (increment), name] and row
     * {id: 5, name: "a"} give {name: "a"}.
     */
    private ColumnValues getColumnValues(List<FieldEntity> allFields, Map<String, Object> dataValue) {
        if (allFields == null || dataValue == null || allFields.isEmpty() || dataValue.isEmpty()) {
            Logger.error(TAG, "getColumnValues param invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "getColumnValues param invalid");
        }
        ColumnValues columnValues = Container.getCurrent().getComponent(ColumnValues.class).newInstance();
        for (Map.Entry<String, Object> entry : dataValue.entrySet()) {
            FieldEntity fieldEntity = allFields
                .stream()
                .filter(field -> field.getName().equals(entry.getKey()))
                .findFirst()
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "value key invalid"));
            if (fieldEntity.isIncrementKey()) {
                continue;
            }
            // Every value is stored as a string, and an empty Optional from convertObj2Str becomes
            // null.
            columnValues.putString(
                    entry.getKey(), DaoUtil.convertObj2Str(entry.getValue()).orElse(null));
        }
        return columnValues;
    }

    /**
     * Schema-free version used for OTHER_TABLES: every key becomes a column, with no increment-key
     * filter, so copied id columns keep their old values.
     */
    private ColumnValues getColumnValues(Map<String, Object> dataValue) {
        if (dataValue == null || dataValue.isEmpty()) {
            Logger.error(TAG, "getColumnValues param invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "getColumnValues param invalid");
        }
        ColumnValues columnValues = Container.getCurrent().getComponent(ColumnValues.class).newInstance();
        for (Map.Entry<String, Object> entry : dataValue.entrySet()) {
            columnValues.putString(
                entry.getKey(), DaoUtil.convertObj2Str(entry.getValue()).orElse(null));
        }
        return columnValues;
    }

    /**
     * Turns a query result into one map per row, keyed by column name in cursor column order
     * (LinkedHashMap). Each value is read with getString and then passed through decryptMsg. A
     * result that is not an AndroidRowValues gives an empty list, so the caller treats the table
     * as empty.
     */
    private List<Map<String, Object>> getRowValues(RowValues newValue) {
        if (!(newValue instanceof AndroidRowValues)) {
            Logger.error(TAG, "query RowValues failed");
            return new ArrayList<>();
        }

        AndroidRowValues values = (AndroidRowValues) newValue;
        Cursor cursor = values.getCursor();
        List<Map<String, Object>> ceValue = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> dataMap = new LinkedHashMap<>();
            String[] keys = cursor.getColumnNames();
            for (String key : keys) {
                dataMap.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            decryptMsg(dataMap);
            ceValue.add(dataMap);
        }
        closeCursor(cursor);
        return ceValue;
    }

    /**
     * Both overloads accept null and only log a SQLiteException from close, so cleanup never
     * aborts a copy loop.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException e) {
                Logger.error(TAG, "close cursor error");
            }
        }
    }

    private void closeCursor(RowValues rowValues) {
        if (rowValues != null) {
            try {
                rowValues.close();
            } catch (SQLiteException e) {
                Logger.error(TAG, "close cursor error");
            }
        }
    }

    /**
     * Removes the old AndroidDataBase file and its -journal file under the app's databases
     * directory. An IdsException is logged and does not undo the transfer flag.
     */
    private void deleteOldFiles() {
        Logger.info(TAG, "deleteOldFiles begin");
        String dbPath = getContext().getDataDir().getAbsolutePath() + "/databases/" + DATABASE_NAME;
        try {
            FileUtil.deleteFile(dbPath);
            FileUtil.deleteFile(dbPath + DATABASE_PATH_JOURNAL);
        } catch (IdsException e) {
            Logger.error(TAG, "deleteOldFiles failed");
        }
    }

    /**
     * 对数据库加S2贴
     *
     * @param dbFile 数据库文件
     */
    private void createDatabaseLabel(File dbFile) {
        // 调加标签的接口，给加S2标
        IFileLabelUtil fileLabelUtil = Container.getCurrent().getComponent(IFileLabelUtil.class);

        // 判断是否有S2标签
        if (!fileLabelUtil.isLabelSet(dbFile, IFileLabelUtil.FileLabel.S2)) {
            // The label is set only when isLabelSet reports it missing, so repeated inits do not
            // set it again.
            Logger.info(TAG, "not s2 label");
            // 未加S2标签的情况，加S2标签
            fileLabelUtil.setFileLabel(dbFile, IFileLabelUtil.FileLabel.S2);
        }
    }

    /**
     * Decrypts the value column in place when encrypt_mode is non-zero, so the row map carries the
     * decrypted text into the insert.
     */
    private void decryptMsg(Map<String, Object> dataMap) {
        if (!dataMap.containsKey(ENCRYPT_MODE) || !dataMap.containsKey(VALUE)) {
            Logger.info(TAG, "no need to decrypt msg");
            return;
        }
        // Mode 0, a null mode or a null or empty value means plain text. A non-numeric encrypt_mode
        // throws NumberFormatException, which is not caught here.
        if (dataMap.get(ENCRYPT_MODE) == null || Integer.parseInt(dataMap.get(ENCRYPT_MODE).toString()) == 0
                || dataMap.get(VALUE) == null || TextUtils.isEmpty(dataMap.get(VALUE).toString())) {
            Logger.info(TAG, "no need to decrypt msg");
            return;
        }
        // The key is fetched from the keystore for each encrypted row, and the value is decrypted
        // with AES-GCM without padding.
        SecretKey secretKey = KeyManagement.getSecretKeyFromKeyStore("ids_keystore_secret", null);
        String decryptMessage = EncryptAndDecryptCalculator.decryptMsg(dataMap.get(VALUE).toString(), secretKey,
                EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING);
        dataMap.put(VALUE, decryptMessage);
    }
}
