/*
 * Holds column names, key sets and table-definition fragments for eleven key-value tables, plus
 * three static lookup maps keyed by table name. The outer static block fills those maps from each
 * nested table class. Reading a nested class's key set, which is not a compile-time constant, runs
 * that class's own static block first, so every set is filled before a getter can hand it out.
 * Column names shared by several tables, such as value or data_version, are defined once at the
 * top and aliased in each table class. Each SQL_TABLE_INFO begins with the table name, not a
 * statement keyword, so a caller must supply the words that come before it.
 */
package com.huawei.ids.core.data.dao.kv;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 私有协议
 *
 */
public class KvContract {
    /**
     * location 字段名
     */
    public static final String LOCATION = "location";
    /**
     * language 字段名
     */
    public static final String LANGUAGE = "language";
    /**
     * value 字段名
     */
    public static final String VALUE = "value";
    /**
     * ttl_time 字段名
     */
    public static final String TTL_TIME = "ttl_time";

    /**
     * data_version 字段名
     */
    public static final String DATA_VERSION = "data_version";

    /**
     * update_time 字段名
     */
    public static final String UPDATE_TIME = "update_time";

    /**
     * encrypt_mode 字段名
     */
    public static final String ENCRYPT_MODE = "encrypt_mode";

    /**
     * 查询kv失败返回-1
     */
    public static final int RESULT_ERROR = -1;

    /**
     * Maps a table name to every column key that table accepts. The static block fills it with
     * eleven entries, and nothing in this class changes it afterwards. A lookup for a table that
     * is not registered below gets null from Map.get.
     */
    private static Map<String, Set<String>> sTableInfoMap = new HashMap<>();

    /**
     * Maps a table name to its default encrypt mode: 1 for encrypted, 0 for plain. Only three
     * tables have an entry: entities_contacts, databus and t_entities_common. For any other table,
     * such as t_entities_res_datas, get returns null, so a caller must check for null before
     * unboxing the value to an int.
     */
    private static Map<String, Integer> sDefaultEncryptMap = new HashMap<>();

    /**
     * Maps a table name to that table's TARGET_FIELDS. The map stores the array itself, not a
     * copy, so each entry shares storage with the private constant in the nested class.
     */
    private static Map<String, String[]> sTargetFieldMap = new HashMap<>();

    static {
        // Reading EntitiesContacts.sKeysSet runs that nested class's static block before the
        // reference is stored here, so the set already holds its ten keys. TABLE_NAME is a
        // compile-time constant, is inlined, and does not trigger that initialisation by itself.
        sTableInfoMap.put(EntitiesContacts.TABLE_NAME, EntitiesContacts.sKeysSet);
        // The databus set holds twelve keys, _id plus the eleven declared columns.
        sTableInfoMap.put(DatabusData.TABLE_NAME, DatabusData.sKeysSet);
        // The smart-manager set holds seven keys.
        sTableInfoMap.put(SmartManagerData.TABLE_NAME, SmartManagerData.sKeysSet);
        sTableInfoMap.put(ResPackage.TABLE_NAME, ResPackage.sKeysSet);
        sTableInfoMap.put(ResCoopRegister.TABLE_NAME, ResCoopRegister.sKeysSet);
        // The three resource tables register key sets of eleven, three and eight names.
        sTableInfoMap.put(ResMetaData.TABLE_NAME, ResMetaData.sKeysSet);
        // EntitiesCommon exposes its set as the package-private final KEYS_SET, not a private
        // sKeysSet like the other ten tables, so other classes in this package can read it
        // directly.
        sTableInfoMap.put(EntitiesCommon.TABLE_NAME, EntitiesCommon.KEYS_SET);
        sTableInfoMap.put(DevInstalledApp.TABLE_NAME, DevInstalledApp.sKeysSet);
        sTableInfoMap.put(DevSupportedApp.TABLE_NAME, DevSupportedApp.sKeysSet);
        sTableInfoMap.put(SupportMobileDownload.TABLE_NAME, SupportMobileDownload.sKeysSet);
        // Eleven distinct table names are registered, so no put overwrites an earlier one. A new
        // table whose TABLE_NAME repeated an existing name would silently replace that entry,
        // because HashMap.put keeps only the last value per key.
        sTableInfoMap.put(CoopSupportMobileDownload.TABLE_NAME, CoopSupportMobileDownload.sKeysSet);

        // 1: 加密，0: 不加密
        sDefaultEncryptMap.put(EntitiesContacts.TABLE_NAME, 1);
        // databus rows default to plain storage, unlike entities_contacts just above.
        sDefaultEncryptMap.put(DatabusData.TABLE_NAME, 0);
        // t_entities_common is the third and last table with a default. The other eight registered
        // tables get no entry here.
        sDefaultEncryptMap.put(EntitiesCommon.TABLE_NAME, 0);

        // Every table registered in sTableInfoMap also gets an entry here, so the two maps have
        // the same eleven keys. A new table needs a put in both places to stay consistent.
        sTargetFieldMap.put(EntitiesContacts.TABLE_NAME, EntitiesContacts.TARGET_FIELDS);
        sTargetFieldMap.put(DatabusData.TABLE_NAME, DatabusData.TARGET_FIELDS);
        sTargetFieldMap.put(SmartManagerData.TABLE_NAME, SmartManagerData.TARGET_FIELDS);
        sTargetFieldMap.put(ResMetaData.TABLE_NAME, ResMetaData.TARGET_FIELDS);
        sTargetFieldMap.put(ResPackage.TABLE_NAME, ResPackage.TARGET_FIELDS);
        sTargetFieldMap.put(ResCoopRegister.TABLE_NAME, ResCoopRegister.TARGET_FIELDS);
        sTargetFieldMap.put(EntitiesCommon.TABLE_NAME, EntitiesCommon.TARGET_FIELDS);
        sTargetFieldMap.put(DevInstalledApp.TABLE_NAME, DevInstalledApp.TARGET_FIELDS);
        sTargetFieldMap.put(DevSupportedApp.TABLE_NAME, DevSupportedApp.TARGET_FIELDS);
        sTargetFieldMap.put(SupportMobileDownload.TABLE_NAME, SupportMobileDownload.TARGET_FIELDS);
        // Keys in sDefaultEncryptMap are a subset of these eleven.
        sTargetFieldMap.put(CoopSupportMobileDownload.TABLE_NAME, CoopSupportMobileDownload.TARGET_FIELDS);
    }

    /**
     * The constructor is private, so the class cannot be instantiated from outside; every member
     * is static.
     */
    private KvContract() {
    }

    /**
     * 获得tableinfo
     *
     * @return tableinfo
     */
    public static Map<String, Set<String>> getTableinfoMap() {
        // Returns the same map instance the static block built, not a copy, so every caller reads
        // one shared table-to-columns mapping.
        return sTableInfoMap;
    }

    /**
     * 获得targetfields
     *
     * @return targetfields
     */
    public static Map<String, String[]> getTargetFieldsMap() {
        // Returns the shared map. Its values are the private TARGET_FIELDS arrays themselves, so
        // an element written through a returned array changes that constant for all readers.
        return sTargetFieldMap;
    }

    /**
     * 获得加密模式
     *
     * @return 加密模式
     */
    public static Map<String, Integer> getValueDefaultEncryptMap() {
        // Returns the shared encrypt-default map, which covers only three of the eleven tables. A
        // missing key yields null rather than 0.
        return sDefaultEncryptMap;
    }

    /**
     * entities_contacts 表的key-value字段名
     */
    public static final class EntitiesContacts {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "entities_contacts";
        /**
         * id 字段名
         */
        public static final String ID = "_id";

        /**
         * ownerid 字段名
         */
        public static final String OWNERID = "ownerid";

        /**
         * exkey 字段名
         */
        public static final String EXKEY = "exkey";

        /**
         * location 字段名
         */
        public static final String LOCATION = KvContract.LOCATION;

        /**
         * language 字段名
         */
        public static final String LANGUAGE = KvContract.LANGUAGE;

        /**
         * value 字段名
         */
        public static final String VALUE = KvContract.VALUE;

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * encrypt_mode 字段名
         */
        public static final String ENCRYPT_MODE = KvContract.ENCRYPT_MODE;

        /**
         * update_time 字段名
         */
        public static final String UPDATE_TIME = KvContract.UPDATE_TIME;

        /**
         * ttl_time 字段名
         */
        public static final String TTL_TIME = KvContract.TTL_TIME;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + OWNERID + " TEXT NOT NULL, "
                + EXKEY + " TEXT NOT NULL,"
                + VALUE + " TEXT ,"
                + ENCRYPT_MODE + " INTEGER,"
                + LANGUAGE + " TEXT NOT NULL,"
                + LOCATION + " TEXT NOT NULL,"
                + TTL_TIME + " INTEGER,"
                + UPDATE_TIME + " INTEGER ,"
                + DATA_VERSION + " INTEGER, "
                + "PRIMARY KEY (" + OWNERID + ", " + EXKEY + ", " + LANGUAGE + ", " + LOCATION + "))";

        /**
         * Holds the non-key columns of entities_contacts except ttl_time: value, data_version,
         * encrypt_mode and update_time. None of the four primary-key columns (ownerid, exkey,
         * language, location) are listed.
         */
        private static final String[] TARGET_FIELDS = new String[]{VALUE, DATA_VERSION, ENCRYPT_MODE, UPDATE_TIME};

        /**
         * Holds ten keys: the nine columns that SQL_TABLE_INFO declares, plus _id, which that
         * statement does not declare.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // entities_contacts表的所有字段key
            sKeysSet.add(ID);
            // A HashSet keeps no insertion order and ignores repeated adds, so the order of these
            // calls has no effect on lookups.
            sKeysSet.add(OWNERID);
            sKeysSet.add(VALUE);
            sKeysSet.add(UPDATE_TIME);
            sKeysSet.add(DATA_VERSION);
            sKeysSet.add(TTL_TIME);
            sKeysSet.add(LANGUAGE);
            sKeysSet.add(LOCATION);
            sKeysSet.add(EXKEY);
            // After this add the set has ten entries. contains compares with String.equals, so
            // matching is case-sensitive.
            sKeysSet.add(ENCRYPT_MODE);
        }
    }

    /**
     * databus 表的key-value字段名
     */
    public static final class DatabusData {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "databus";
        /**
         * id 字段名
         */
        public static final String ID = "_id";

        /**
         * key 字段名
         */
        public static final String KEY = "key";

        /**
         * exkey1 字段名
         */
        public static final String EXKEY1 = "exkey1";

        /**
         * exkey2 字段名
         */
        public static final String EXKEY2 = "exkey2";

        /**
         * exkey3 字段名
         */
        public static final String EXKEY3 = "exkey3";

        /**
         * location 字段名
         */
        public static final String LOCATION = KvContract.LOCATION;

        /**
         * language 字段名
         */
        public static final String LANGUAGE = KvContract.LANGUAGE;

        /**
         * value 字段名
         */
        public static final String VALUE = KvContract.VALUE;

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * encrypt_mode 字段名
         */
        public static final String ENCRYPT_MODE = KvContract.ENCRYPT_MODE;

        /**
         * update_time 字段名
         */
        public static final String UPDATE_TIME = KvContract.UPDATE_TIME;

        /**
         * ttl_time 字段名
         */
        public static final String TTL_TIME = KvContract.TTL_TIME;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + KEY + " TEXT NOT NULL,"
                + EXKEY1 + " TEXT NOT NULL,"
                + EXKEY2 + " TEXT NOT NULL,"
                + EXKEY3 + " TEXT NOT NULL,"
                + VALUE + " TEXT ,"
                + ENCRYPT_MODE + " INTEGER,"
                + LANGUAGE + " TEXT NOT NULL,"
                + LOCATION + " TEXT NOT NULL,"
                + TTL_TIME + " INTEGER ,"
                + UPDATE_TIME + " INTEGER ,"
                + DATA_VERSION + " INTEGER, "
                + "PRIMARY KEY (" + KEY + ", " + EXKEY1 + ", " + EXKEY2 + ", " + EXKEY3 + ", " + LANGUAGE
                + ", " + LOCATION + "))";

        /**
         * 目标字段
         */
        private static final String[] TARGET_FIELDS = new String[]{VALUE, DATA_VERSION, ENCRYPT_MODE, UPDATE_TIME};

        /**
         * DatabusData字段的集合
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // databus表的所有字段key
            sKeysSet.add(ID);
            // Together with _id this gives twelve keys. key, exkey1, exkey2, exkey3, language and
            // location are the six that form the databus primary key.
            sKeysSet.add(KEY);
            sKeysSet.add(EXKEY1);
            sKeysSet.add(EXKEY2);
            sKeysSet.add(EXKEY3);
            sKeysSet.add(LANGUAGE);
            sKeysSet.add(LOCATION);
            sKeysSet.add(TTL_TIME);
            sKeysSet.add(UPDATE_TIME);
            sKeysSet.add(DATA_VERSION);
            sKeysSet.add(VALUE);
            // encrypt_mode is stored in the set even though databus rows default to mode 0 in
            // sDefaultEncryptMap.
            sKeysSet.add(ENCRYPT_MODE);
        }
    }

    /**
     * t_entities_smart_manager 表的key-value字段名
     */
    public static final class SmartManagerData {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_smart_manager";
        /**
         * id 字段名
         */
        public static final String ID = "_id";

        /**
         * 场景类型 字段名
         */
        public static final String SCENESTYPE = "scenesType";

        /**
         * 实体时间戳 字段名
         */
        public static final String TIMEKEY = "timekey";

        /**
         * 实体扩展 字段名
         */
        public static final String EXKEY = "exkey";

        /**
         * value 字段名
         */
        public static final String VALUE = KvContract.VALUE;

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * update_time 字段名
         */
        public static final String UPDATE_TIME = KvContract.UPDATE_TIME;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + SCENESTYPE + " TEXT NOT NULL,"
                + TIMEKEY + " INTEGER NOT NULL,"
                + EXKEY + " TEXT NOT NULL,"
                + VALUE + " TEXT , "
                + DATA_VERSION + " INTEGER,"
                + UPDATE_TIME + " INTEGER , "
                + "PRIMARY KEY (" + SCENESTYPE + ", " + TIMEKEY + ", " + EXKEY + "))";

        /**
         * Holds every column of t_entities_smart_manager outside its three-column primary key of
         * scenesType, timekey and exkey.
         */
        private static final String[] TARGET_FIELDS = new String[]{VALUE, DATA_VERSION, UPDATE_TIME};

        /**
         * Holds seven keys: _id plus the six declared columns. Unlike the two tables above, it has
         * no language, location, ttl_time or encrypt_mode.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_smart_manager表的所有字段key
            sKeysSet.add(ID);
            // Because the set compares with String.equals, scenesType matches only with this exact
            // camel-case spelling.
            sKeysSet.add(SCENESTYPE);
            sKeysSet.add(TIMEKEY);
            sKeysSet.add(EXKEY);
            sKeysSet.add(UPDATE_TIME);
            sKeysSet.add(VALUE);
            // data_version is the last of the seven keys. This table has no entry in
            // sDefaultEncryptMap.
            sKeysSet.add(DATA_VERSION);
        }
    }

    /**
     * 设备和套餐关系表
     */
    public static final class ResPackage {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_res_datas";

        /**
         * res_id 字段名
         */
        public static final String RES_ID = "res_id";

        /**
         * domain 字段名
         */
        public static final String DOMAIN = "domain";

        /**
         * deviceType 字段名
         */
        public static final String DEVICE_TYPE = "deviceType";

        /**
         * district 字段名
         */
        public static final String DISTRICT = "district";

        /**
         * productName 字段名
         */
        public static final String PRODUCT_NAME = "productName";

        /**
         * romVersion 字段名
         */
        public static final String ROM_VERSION = "romVersion";

        /**
         * osVersion 字段名
         */
        public static final String OS_VERSION = "osVersion";

        /**
         * version 字段名
         */
        public static final String VERSION = "version";

        /**
         * supportSubRes 字段名
         */
        public static final String SUPPORT_SUB_RESOURCE = "supportSubRes";

        /**
         * subResName 字段名
         */
        public static final String SUB_RESOURCE_NAME = "subResName";

        /**
         * subResVersion 字段名
         */
        public static final String SUB_RESOURCE_VERSION = "subResVersion";

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + RES_ID + " TEXT(64) NOT NULL,"
                + DOMAIN + " TEXT(64) NOT NULL,"
                + DISTRICT + " TEXT(64) ,"
                + DEVICE_TYPE + " TEXT(64) ,"
                + PRODUCT_NAME + " TEXT(64) ,"
                + ROM_VERSION + " TEXT(64) ,"
                + OS_VERSION + " TEXT(64) ,"
                + VERSION + " INTEGER(32) NOT NULL,"
                + SUPPORT_SUB_RESOURCE + " TEXT(64) ,"
                + SUB_RESOURCE_NAME + " TEXT(64),"
                + SUB_RESOURCE_VERSION + " INTEGER(32),"
                + "PRIMARY KEY (" + RES_ID + " ," + DOMAIN + "))";

        /**
         * sql table update resources information
         */
        public static final String SQL_ALTER_SUB_RESOURCE_INFO =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SUPPORT_SUB_RESOURCE + " TEXT(64) ";

        /**
         * Adds subResName with the same TEXT(64) type that SQL_TABLE_INFO gives it. The database
         * rejects ADD COLUMN for a column that already exists, so this runs successfully only on a
         * table that lacks the column.
         */
        public static final String SQL_ALTER_SUB_RESOURCE_NAME_INFO =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SUB_RESOURCE_NAME + " TEXT(64)";

        /**
         * Adds subResVersion as INTEGER(32), matching SQL_TABLE_INFO. Each of the three ALTER
         * statements adds exactly one independent column, so none depends on another having run
         * first.
         */
        public static final String SQL_ALTER_SUB_RESOURCE_VERSION_INFO =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SUB_RESOURCE_VERSION + " INTEGER(32)";

        /**
         * Lists domain, version and the three sub-resource columns. It leaves out res_id, the
         * other primary-key column, and the five optional device columns from district through
         * osVersion.
         */
        private static final String[] TARGET_FIELDS =
                new String[]{DOMAIN, VERSION, SUPPORT_SUB_RESOURCE, SUB_RESOURCE_NAME, SUB_RESOURCE_VERSION};

        /**
         * Holds the eight base columns and the three sub-resource columns.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_res_datas表的所有字段key
            sKeysSet.add(RES_ID);
            // domain and res_id together form the primary key, so two rows may share a res_id when
            // their domains differ.
            sKeysSet.add(DOMAIN);
            sKeysSet.add(DISTRICT);
            sKeysSet.add(DEVICE_TYPE);
            sKeysSet.add(PRODUCT_NAME);
            sKeysSet.add(ROM_VERSION);
            sKeysSet.add(OS_VERSION);
            sKeysSet.add(VERSION);
            sKeysSet.add(SUPPORT_SUB_RESOURCE);
            sKeysSet.add(SUB_RESOURCE_NAME);
            // The last three adds are the sub-resource columns that the ALTER statements above
            // also create.
            sKeysSet.add(SUB_RESOURCE_VERSION);
        }
    }

    /**
     * 资源协同注册表
     */
    public static final class ResCoopRegister {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_res_coop_reg";

        /**
         * res_id 字段名
         */
        public static final String RES_ID = "res_id";

        /**
         * domain 字段名
         */
        public static final String DOMAIN = "domain";

        /**
         * business 字段名
         */
        public static final String BUSINESS = "business";

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + RES_ID + " TEXT(64) NOT NULL,"
                + DOMAIN + " TEXT(64) NOT NULL,"
                + BUSINESS + " TEXT(64) NOT NULL,"
                + "PRIMARY KEY (" + RES_ID + " ," + DOMAIN + " ," + BUSINESS + "))";

        /**
         * Lists all three columns, which are also the whole primary key, so the list covers the
         * entire row.
         */
        private static final String[] TARGET_FIELDS = new String[]{RES_ID, DOMAIN, BUSINESS};

        /**
         * Holds the same three names as TARGET_FIELDS; for this table the key set and the target
         * list coincide.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_res_coop_reg表的所有字段key
            sKeysSet.add(RES_ID);
            sKeysSet.add(DOMAIN);
            // Because business is part of the primary key, one res_id and domain pair can be
            // registered once per business value.
            sKeysSet.add(BUSINESS);
        }
    }

    /**
     * 资源原始数据表
     */
    public static final class ResMetaData {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_origin_datas";

        /**
         * origin_id 字段名
         */
        public static final String ORIGIN_ID = "origin_id";

        /**
         * domain 字段名
         */
        public static final String DOMAIN = "domain";

        /**
         * res_id 字段名
         */
        public static final String RES_ID = "res_id";

        /**
         * res_value 字段名
         */
        public static final String RES_VALUE = "res_value";

        /**
         * res_path 字段名
         */
        public static final String RES_PATH = "res_path";

        /**
         * res_uri 字段名
         */
        public static final String RES_URI = "res_uri";

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * encrypt_mode 字段名
         */
        public static final String ENCRYPT_MODE = KvContract.ENCRYPT_MODE;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + ORIGIN_ID + " INTEGER(64) NOT NULL, "
                + DOMAIN + " TEXT(64) NOT NULL,"
                + RES_ID + " TEXT(64) NOT NULL,"
                + RES_VALUE + " TEXT NOT NULL,"
                + RES_PATH + " TEXT(256) NOT NULL,"
                + RES_URI + " TEXT(256) ,"
                + ENCRYPT_MODE + " INTEGER(8) NOT NULL,"
                + DATA_VERSION + " INTEGER(32) NOT NULL,"
                + "PRIMARY KEY (" + ORIGIN_ID + " ," + DOMAIN + "))";

        /**
         * Lists six of the eight columns. It leaves out res_id and encrypt_mode but includes the
         * key columns origin_id and domain.
         */
        private static final String[] TARGET_FIELDS = new String[]{ORIGIN_ID, DOMAIN, RES_VALUE, RES_PATH, RES_URI,
                DATA_VERSION};

        /**
         * Holds all eight columns of SQL_TABLE_INFO; this table adds no _id.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_origin_datas表的所有字段key
            sKeysSet.add(ORIGIN_ID);
            sKeysSet.add(DOMAIN);
            sKeysSet.add(RES_ID);
            sKeysSet.add(RES_VALUE);
            sKeysSet.add(RES_PATH);
            sKeysSet.add(RES_URI);
            sKeysSet.add(ENCRYPT_MODE);
            // encrypt_mode is a key here but not a target field, and the table has no entry in
            // sDefaultEncryptMap.
            sKeysSet.add(DATA_VERSION);
        }
    }

    /**
     * 通用数据表
     */
    public static final class EntitiesCommon {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_common";
        /**
         * key字段
         */
        public static final String KEY = "key";
        /**
         * owner_id字段
         */
        public static final String OWNER_ID = "owner_id";
        /**
         * exkey1字段
         */
        public static final String EXKEY1 = "exkey1";
        /**
         * exkey2字段
         */
        public static final String EXKEY2 = "exkey2";
        /**
         * exkey3字段
         */
        public static final String EXKEY3 = "exkey3";
        /**
         * value字段
         */
        public static final String VALUE = KvContract.VALUE;

        /**
         * data_version字段
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * encrypt_mode字段
         */
        public static final String ENCRYPT_MODE = KvContract.ENCRYPT_MODE;

        /**
         * language 字段名
         */
        public static final String LANGUAGE = KvContract.LANGUAGE;

        /**
         * location 字段名
         */
        public static final String LOCATION = KvContract.LOCATION;

        /**
         * update_time 字段名
         */
        public static final String UPDATE_TIME = KvContract.UPDATE_TIME;

        /**
         * ttl_time 字段名
         */
        public static final String TTL_TIME = KvContract.TTL_TIME;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " (" + KEY + " TEXT," + OWNER_ID + " TEXT," + EXKEY1
                + " TEXT," + EXKEY2 + " TEXT," + EXKEY3 + " TEXT," + VALUE + " TEXT," + ENCRYPT_MODE + " INTEGER,"
                + LANGUAGE + " TEXT," + LOCATION + " TEXT," + TTL_TIME + " INTEGER," + UPDATE_TIME + " INTEGER,"
                + DATA_VERSION + " INTEGER," + "PRIMARY KEY (" + OWNER_ID + ",key," + EXKEY1 + "," + EXKEY2 + ","
                + EXKEY3 + "," + LANGUAGE + "," + LOCATION + "))";
        /**
         * Holds the same four columns as entities_contacts, none of them in the seven-column
         * primary key. That primary key writes key as a literal instead of using KEY, so renaming
         * KEY also means editing the literal.
         */
        private static final String[] TARGET_FIELDS = new String[]{VALUE, DATA_VERSION, ENCRYPT_MODE, UPDATE_TIME};
        /**
         * t_entities_common表的所有字段key
         */
        static final Set<String> KEYS_SET = new HashSet<>();

        static {
            // The twelve adds match the twelve columns of SQL_TABLE_INFO exactly, with no _id.
            // None of those columns is declared NOT NULL.
            KEYS_SET.add(KEY);
            KEYS_SET.add(EXKEY1);
            KEYS_SET.add(OWNER_ID);
            KEYS_SET.add(EXKEY2);
            KEYS_SET.add(EXKEY3);
            KEYS_SET.add(LANGUAGE);
            KEYS_SET.add(LOCATION);
            KEYS_SET.add(TTL_TIME);
            KEYS_SET.add(UPDATE_TIME);
            KEYS_SET.add(DATA_VERSION);
            KEYS_SET.add(VALUE);
            // The set is final, so the reference cannot be reassigned, but its contents can still
            // change through add or remove.
            KEYS_SET.add(ENCRYPT_MODE);
        }
    }

    /**
     * 终端已安装APP信息数据表
     */
    public static final class DevInstalledApp {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_device_install_app_datas";
        /**
         * app_name 字段名
         */
        public static final String APP_NAME = "app_name";

        /**
         * package_name 字段名
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + APP_NAME + " TEXT(64) NOT NULL, "
                + PACKAGE_NAME + " TEXT(64) ,"
                + DATA_VERSION + " INTEGER(32) ,"
                + "PRIMARY KEY (" + APP_NAME + "))";

        /**
         * Lists every column outside the single-column primary key app_name.
         */
        private static final String[] TARGET_FIELDS = new String[]{PACKAGE_NAME, DATA_VERSION};

        /**
         * Holds three keys, one for each declared column.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_device_install_app_datas表的所有字段key
            sKeysSet.add(APP_NAME);
            // This table spells the column package_name, while SupportMobileDownload and
            // CoopSupportMobileDownload use packageName, so a name from one set will not match the
            // others.
            sKeysSet.add(PACKAGE_NAME);
            sKeysSet.add(DATA_VERSION);
        }
    }

    /**
     * 终端各设备支持的APP信息数据表
     */
    public static final class DevSupportedApp {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_device_support_app_datas";
        /**
         * device_type 字段名
         */
        public static final String DEVICE_TYPE = "device_type";
        /**
         * app_name 字段名
         */
        public static final String APP_NAME = "app_name";

        /**
         * package_name 字段名
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * app_id 字段名
         */
        public static final String APP_ID = "app_id";

        /**
         * data_version 字段名
         */
        public static final String DATA_VERSION = KvContract.DATA_VERSION;

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + DEVICE_TYPE + " TEXT(64) NOT NULL,"
                + APP_NAME + " TEXT(64) NOT NULL,"
                + PACKAGE_NAME + " TEXT(64) ,"
                + APP_ID + " INTEGER(64) ,"
                + DATA_VERSION + " INTEGER(32) ,"
                + "PRIMARY KEY (" + DEVICE_TYPE + " ," + APP_NAME + "))";

        /**
         * Lists every column except the two primary-key columns, device_type and app_name.
         */
        private static final String[] TARGET_FIELDS = new String[]{PACKAGE_NAME, APP_ID, DATA_VERSION};

        /**
         * Holds five keys for the five declared columns. device_type here is spelled differently
         * from deviceType in t_entities_res_datas.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_device_support_app_datas表的所有字段key
            sKeysSet.add(DEVICE_TYPE);
            sKeysSet.add(APP_NAME);
            sKeysSet.add(PACKAGE_NAME);
            sKeysSet.add(APP_ID);
            // data_version is in both the key set and TARGET_FIELDS for this table.
            sKeysSet.add(DATA_VERSION);
        }
    }

    /**
     * 支持独自删除的支持App表
     */
    public static final class SupportMobileDownload {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_support_mobile_download";
        /**
         * res_id 字段名
         */
        public static final String RES_ID = "res_id";

        /**
         * domain 字段名
         */
        public static final String DOMAIN = "domain";

        /**
         * packageName 字段名
         */
        public static final String PACKAGE_NAME = "packageName";

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + RES_ID + " TEXT(64) NOT NULL DEFAULT '', "
                + DOMAIN + " TEXT(64) NOT NULL,"
                + PACKAGE_NAME + " TEXT(64) NOT NULL,"
                + "PRIMARY KEY (" + PACKAGE_NAME + " ," + RES_ID + " ," + DOMAIN + "))";

        /**
         * Lists all three columns, which together form the primary key in the order packageName,
         * res_id, domain.
         */
        private static final String[] TARGET_FIELDS = new String[]{RES_ID, DOMAIN, PACKAGE_NAME};

        /**
         * Holds the same three names as TARGET_FIELDS.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_support_mobile_download表的所有字段key
            sKeysSet.add(RES_ID);
            sKeysSet.add(DOMAIN);
            // packageName uses camel case, unlike package_name in the app tables.
            sKeysSet.add(PACKAGE_NAME);
        }
    }

    /**
     * 支持按需登陆的支持App表
     */
    public static final class CoopSupportMobileDownload {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_entities_coop_support_mobile_download";
        /**
         * res_id 字段名
         */
        public static final String RES_ID = "res_id";

        /**
         * domain 字段名
         */
        public static final String DOMAIN = "domain";

        /**
         * packageName 字段名
         */
        public static final String PACKAGE_NAME = "packageName";

        /**
         * business 字段名
         */
        public static final String BUSINESS = "business";

        /**
         * 创建sql语句
         */
        public static final String SQL_TABLE_INFO = TABLE_NAME + " ("
                + RES_ID + " TEXT(64) NOT NULL DEFAULT '', "
                + DOMAIN + " TEXT(64) NOT NULL,"
                + PACKAGE_NAME + " TEXT(64) NOT NULL,"
                + BUSINESS + " TEXT(64) NOT NULL,"
                + "PRIMARY KEY (" + PACKAGE_NAME + " ," + RES_ID + " ," + DOMAIN + " ," + BUSINESS + "))";

        /**
         * Lists all four columns, each part of the primary key. It is SupportMobileDownload's list
         * with business added.
         */
        private static final String[] TARGET_FIELDS = new String[]{RES_ID, DOMAIN, PACKAGE_NAME, BUSINESS};

        /**
         * Holds four keys matching the four declared columns.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            // t_entities_coop_support_mobile_download表的所有字段key
            sKeysSet.add(RES_ID);
            sKeysSet.add(DOMAIN);
            sKeysSet.add(PACKAGE_NAME);
            // business is the only column this table adds over t_entities_support_mobile_download,
            // and it is part of the primary key, so the same package, resource and domain may
            // appear once per business value.
            sKeysSet.add(BUSINESS);
        }
    }
}
