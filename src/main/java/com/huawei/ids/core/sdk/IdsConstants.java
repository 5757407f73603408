/*
 * Defines the SDK's shared constants and holds no state or logic. They cover bundle and method
 * keys, function and storage type names, table and column names, sync property keys and values,
 * protection level names, and numeric result, limit and type codes, with encryption mode codes in
 * a nested class. Every field is a static final primitive or String set from a literal, so each is
 * a compile-time constant that Java copies into the code that reads it. Changing a value therefore
 * takes effect in callers only after they are recompiled. Several names share one value, so string
 * comparisons by equals treat them as the same key.
 */
package com.huawei.ids.core.sdk;

public class IdsConstants {
    /**
     * Only the alias name is kept here; this class defines no key bytes.
     */
    public static final String KEYSTORE_ALIAS = "ids_keystore_secret";
    /**
     * -1 marks failure or absence; the same value is used by UNKNOWN, IDS_INVALID_ROW (as a long)
     * and IDS_INVALID_QUERY_COUNT, so a bare -1 does not tell which of these was meant.
     */
    public static final int IDS_RESULT_CODE_RESULT_ERROR = -1;
    public static final long IDS_INVALID_ROW = -1;
    public static final String IDS_MEMORY_FILE = "IdsDataValue";
    /**
     * The codes 101 and 102 differ, so a plain string value can be told apart from a memory file
     * value by this number alone.
     */
    public static final int IDS_DATA_VALUE_TYPE_STRING = 101;
    public static final int IDS_DATA_VALUE_TYPE_MEMORYFILE = 102;
    public static final String EMPTY_STRING = "";
    public static final String COMMA_SPLIT = ",";
    public static final String IDS_FILE_INFO = "ids_fileInfo";
    public static final int BIG_DATA = 160000;
    /**
     * Zero serves as the default data version, the invalid descriptor flag and the no-change
     * counts for update and delete, while 1 is the valid descriptor flag, so these int values must
     * be read in context.
     */
    public static final int IDS_DEFAULT_DATA_VERSION = 0;
    public static final int IDS_VALID_DESCRIPTOR = 1;
    public static final int IDS_INVALID_DESCRIPTOR = 0;
    public static final int IDS_UPDATE_NO_DATA_CHANGED = 0;
    public static final int IDS_DELETE_NO_DATA_CHANGED = 0;
    public static final int IDS_INVALID_QUERY_COUNT = -1;
    /**
     * Default paging window of offset 0 and 300 rows; 300 is also IDS_REQUEST_LIMIT_NOTICE_ROW, so
     * a default page lands exactly on the notice value.
     */
    public static final int IDS_REQUEST_DEFAULT_OFFSET = 0;
    public static final int IDS_REQUEST_DEFAULT_LIMIT_ROW = 300;
    /**
     * These lowercase keys without separators name request and response entries; writer and reader
     * must use the same constant, because a lookup with any other spelling will not find the
     * entry.
     */
    public static final String IDS_PARAM_CALLING_PACKAGE = "idsparamcallingpackage";
    public static final String IDS_RDB = "ids_rdb";
    public static final String IDS_RDB_COMMONDATA = "idsrdbcommondata";
    public static final String IDS_DDS = "ids_dds";
    public static final String IDS_DDS_COMMONDATA = "idsddscommondata";
    public static final String IDS_CORE_CALL_BACK = "idscorecallback";
    public static final String IDS_COMMON_RESPONSEDATA = "idscommonresponsedata";
    public static final String IDS_KV_COMMONDATA = "idskvcommondata";
    public static final String IDS_USER_PROFILE = "ids_userprofile";
    public static final String IDS_ENTITIES_METADATA = "idsentitiesmetadata";
    public static final String IDS_RESPONSE_RESPONSEDATA = "idsresponsedata";
    public static final String IDS_KV_COMMON_BATCH_VALUE = "idskvcommonbatchvalue";
    public static final String IDS_REQUEST_DATA_BATCH = "idsrequestdatabatch";
    public static final String IDS_RESPONSE_RESPONSEDATA_BATCH = "idsresponsedatabatch";
    public static final String IDS_PUBLIC_QUERY_DATA = "idspublicquerydata";
    public static final String IDS_EXCEPTION_PARAMS = "idsexceptionparams";
    /**
     * Version 1 is the supported request version and 0 the lowest valid one, giving the inclusive
     * range 0 to 1.
     */
    public static final int IDS_SUPPORT_REQUEST_VERSION = 1;
    public static final int IDS_MIN_VALID_REQUEST_VERSION = 0;
    /**
     * IDS_METHOD_ORM holds the same string as IDS_ORM further down.
     */
    public static final String IDS_METHOD_ORM = "ids_orm";
    public static final String IDS_METHOD_ENTITIES_UPDATE = "ids_entities_update";
    public static final String IDS_METHOD_ENTITIES_QUERY = "ids_entities_query";
    public static final String IDS_METHOD_ENTITIES_REGISTER = "ids_entities_register";
    public static final String IDS_METHOD_ENTITIES_UNREGISTER = "ids_entities_unregister";
    public static final String IDS_METHOD_ENTITIES_DELETE = "ids_entities_delete";
    public static final String IDS_METHOD_DATABUS_UPDATE = "ids_databus_update";
    public static final String IDS_METHOD_DATABUS_QUERY = "ids_databus_query";
    public static final String IDS_METHOD_DATABUS_DELETE = "ids_databus_delete";
    public static final String IDS_REQUEST_DATA = "idsrequestdata";
    public static final String IDS_REQUEST_CALLBACK = "idsrequestcallback";
    public static final String IDS_STANDARD_REQUEST_KEY = "ids_standard_request";
    public static final String IDS_STANDARD_RESPONSE_KEY = "ids_standard_response";
    public static final String IDS_ORM_REQUEST_KEY = "orm_request";
    /**
     * Each QUERYCOUNT/QUERY_COUNT and QUERYLIST/QUERY_LIST pair holds one identical string, so
     * either name matches. These names are built as "ids_" + FUNC_TYPE_ORM + "_" +
     * STORAGE_TYPE_LOCAL + "_" + operation; for example "ids_" + "orm" + "_" + "local" + "_" +
     * "update" gives IDS_ORM_LOCAL_UPDATE. The operation part is camelCase, unlike the uppercase
     * ORM_* values below.
     */
    public static final String IDS_ORM_LOCAL_QUERYCOUNT = "ids_orm_local_queryCount";
    public static final String IDS_ORM_LOCAL_QUERY_COUNT = "ids_orm_local_queryCount";
    public static final String IDS_ORM_LOCAL_QUERYLIST = "ids_orm_local_queryList";
    public static final String IDS_ORM_LOCAL_QUERY_LIST = "ids_orm_local_queryList";
    public static final String IDS_ORM_LOCAL_UPDATE = "ids_orm_local_update";
    public static final String IDS_ORM_LOCAL_INSERT = "ids_orm_local_insert";
    public static final String IDS_ORM_LOCAL_DELETE = "ids_orm_local_delete";
    /**
     * "kvRes" and "kvSync" are camelCase; equals is case sensitive, so "kvres" would not match
     * FUNC_TYPE_KVRES.
     */
    public static final String FUNC_TYPE_RDB = "rdb";
    public static final String FUNC_TYPE_KV = "kv";
    public static final String FUNC_TYPE_KVRES = "kvRes";
    public static final String FUNC_TYPE_KVSYNC = "kvSync";
    public static final String FUNC_TYPE_ORM = "orm";
    /**
     * These three values are the same strings as IDS_ARGS_LOCAL, IDS_ARGS_CLOUD and
     * IDS_ARGS_CACHE.
     */
    public static final String STORAGE_TYPE_LOCAL = "local";
    public static final String STORAGE_TYPE_CLOUD = "cloud";
    public static final String STORAGE_TYPE_CACHE = "cache";
    /**
     * The five ORM operation names are uppercase words, separate from the lowercase method strings
     * above.
     */
    public static final String ORM_QUERY_COUNT = "QUERY_COUNT";
    public static final String ORM_QUERY_LIST = "QUERY_LIST";
    public static final String ORM_INSERT = "INSERT";
    public static final String ORM_UPDATE = "UPDATE";
    public static final String ORM_DELETE = "DELETE";
    /**
     * Request bounds: offset from 0 and row limit from 1 up to Integer.MAX_VALUE, which stands for
     * no limit.
     */
    public static final int IDS_REQUEST_LIMIT_NO_LIMIT = Integer.MAX_VALUE;
    public static final int IDS_REQUEST_MIN_OFFSET = 0;
    public static final int IDS_REQUEST_MIN_LIMIT_ROW = 1;
    public static final int IDS_REQUEST_LIMIT_NOTICE_ROW = 300;
    /**
     * Option keys for the distributed store; SINGLE_VERSION is an uppercase value listed among the
     * keys, not a key itself.
     */
    public static final String DDS_OPTION_ENCRYPT = "encrypt";
    public static final String DDS_OPTION_KVSTORETYPE = "kvStoreType";
    public static final String DDS_OPTION_BACKUP = "backup";
    public static final String DDS_OPTION_AUTOSYNC = "autoSync";
    public static final String DDS_OPTION_SINGLE_VERSION = "SINGLE_VERSION";
    /**
     * Keys for sync arguments: local and remote range, observer binder and network id.
     */
    public static final String DDS_SYNC_LOCAL_RANGE = "localRange";
    public static final String DDS_SYNC_REMOTE_RANGE = "remoteRange";
    public static final String DDS_SYNC_OBSERVER_BINDER = "observerBinder";
    public static final String DDS_SYNC_NETWORK_ID = "networkId";
    public static final String REQUEST_TYPE_SYNC_UPLOAD = "upload";
    public static final String REQUEST_TYPE_SYNC_NEGOTIATE = "negotiate";
    /**
     * Most table names begin with "t_ids_kv_" or "t_ids_rdb_", matching FUNC_TYPE_KV and
     * FUNC_TYPE_RDB, but not all do: IDS_TABLE_HIVOICE_SKILLS_CHOREOGRAPHY starts with
     * "t_hiai_ids_" and the authority and sync property tables use other forms, so a prefix test
     * on "t_ids_" misses them.
     */
    public static final String IDS_TABLE_USER_PROFILE = "t_ids_kv_user_profile";
    public static final String IDS_TABLE_MEMORY_RECORD = "t_ids_kv_memory_record";
    public static final String IDS_TABLE_MEMORY_RECORD_NON_REAL = "t_ids_kv_memory_record_non_real";
    public static final String IDS_TABLE_MEMORY_INSTALLED_APPS = "t_ids_kv_memory_installed_apps";
    public static final String IDS_TABLE_MEMORY_UNINSTALLED_APPS = "t_ids_kv_memory_uninstalled_apps";
    public static final String IDS_TABLE_MEMORY_APPS_USAGE = "t_ids_kv_memory_apps_usage";
    public static final String IDS_TABLE_UP_USER_PROFILING = "t_ids_kv_up_user_profiling";
    public static final String IDS_TABLE_RDB_APP_ROUTINE = "t_ids_rdb_app_routine";
    public static final String IDS_TABLE_RDB_USER_PROFILING = "t_ids_rdb_user_profiling";
    public static final String IDS_TABLE_ASSISTANT_USER_SKILLS = "t_ids_kv_assistant_user_skills";
    public static final String IDS_TABLE_HIVOICE_SKILLS_CHOREOGRAPHY = "t_hiai_ids_hivoice_skills_choreography";
    public static final String IDS_TABLE_VOICE_USER_DATA = "t_ids_kv_voice_user_data";
    public static final String IDS_TABLE_VOICE_ABILITIES = "t_ids_kv_voice_abilities";
    public static final String IDS_TABLE_VOICE_NLU_SEMANTIC_VAD = "t_ids_kv_voice_nlu_semantic_vad";
    public static final String IDS_TABLE_VOICE_NLU_WHITELIST = "t_ids_kv_voice_nlu_whitelist";
    public static final String IDS_TABLE_DS_SCENE_SUBSCRIBE = "t_ids_kv_ds_scene_subscribe";
    public static final String IDS_TABLE_DS_USER_PROFILING = "t_ids_kv_ds_user_profiling";
    public static final String IDS_TABLE_PROMOTION_APP_LIST = "t_ids_kv_hag_promotion_app_list";
    /**
     * TABLE_ENTITIES_COMMON holds the same string as ENTITIES_COMMON; ENTITIES_COMMON_V2 names a
     * separate table.
     */
    public static final String TABLE_ENTITIES_COMMON = "t_entities_common";
    public static final String ENTITIES_COMMON_V2 = "t_entities_common_v2";
    public static final String IDS_TABLE_RDB_RESOURCE_DOWNLOAD = "t_ids_rdb_resource_download";
    public static final String IDS_TABLE_RDB_PLUGIN_INFO = "t_ids_rdb_plugin_info";
    public static final String IDS_TABLE_AUTHORITY_TABLE_LEVEL = "t_authority_table_level";
    public static final String IDS_TABLE_AUTHORITY_GRANT_TABLE_LEVEL = "t_authority_grant_table_level";
    public static final String IDS_TABLE_VA_RESPONSE_INFO = "t_ids_kv_va_response_info";
    public static final String IDS_TABLE_SMARTASSISTANT_SWITCH = "t_ids_kv_smartassistant_switch";
    public static final String IDS_TABLE_SYNC_PROPERTY = "t_kv_sync_property";
    public static final String IDS_TABLE_VA_TIPS_DATA = "t_ids_kv_va_tips_data";
    public static final String IDS_TABLE_VA_TIPS_RULE = "t_ids_kv_va_tips_rule";
    public static final String IDS_TABLE_VA_USED_ENTITY = "t_ids_rdb_va_used_entity";
    public static final String IDS_TABLE_VA_TIPS_INFO = "t_ids_rdb_va_tips_info";
    public static final String IDS_TABLE_VA_TIPS_OPERATE_STAT = "t_ids_rdb_va_tips_operate_stat";
    public static final String IDS_TABLE_VA_TIPS_GLOBAL_RULE = "t_ids_rdb_va_tips_global_rule";
    public static final String IDS_TABLE_VA_VISIBLE_RESPONSE = "t_ids_kv_va_visible_response";
    public static final String IDS_TABLE_VA_VISIBLE_SYSTEM_APPSCENE = "t_ids_kv_va_visible_system_appscene";
    /**
     * Sync property keys and the values each may take; the scope values are the strings "true" and
     * "false", not booleans, so they must be compared as strings.
     */
    public static final String SYNC_PROPERTY_KEY_TABLE_NAME = "tableName";
    public static final String SYNC_PROPERTY_KEY_SYNC_ID_TYPE = "syncIdType";
    public static final String SYNC_PROPERTY_VALUE_SYNC_ID_TYPE_USER = "userId";
    public static final String SYNC_PROPERTY_VALUE_SYNC_ID_TYPE_DEVICE = "deviceId";
    /**
     * Same value as SYNC_PROPERTY_VALUE_SYNC_ID_PUBLIC.
     */
    public static final String SYNC_PROPERTY_VALUE_SYNC_ID_TYPE_PUBLIC = "public";
    public static final String SYNC_PROPERTY_KEY_SYNC_SCOPE = "syncScope";
    public static final String SYNC_PROPERTY_VALUE_SYNC_SCOPE_TRUE = "true";
    public static final String SYNC_PROPERTY_VALUE_SYNC_SCOPE_FALSE = "false";
    public static final String SYNC_PROPERTY_KEY_SYNC_ID = "syncId";
    public static final String SYNC_PROPERTY_KEY_SYNC_DIRECTION = "syncDirection";
    public static final String SYNC_PROPERTY_VALUE_SYNC_DIRECTION_READ = "read";
    public static final String SYNC_PROPERTY_VALUE_SYNC_DIRECTION_WRITE = "write";
    public static final String SYNC_PROPERTY_VALUE_SYNC_ID_PUBLIC = "public";
    public static final String SYNC_KEY_UPDATE_TIME = "updateTime";
    /**
     * Each pair here holds one value: TABLE_DATABUS with DATABUS and TABLE_ENTITIES_CONTACTS with
     * ENTITIES_CONTACTS.
     */
    public static final String TABLE_DATABUS = "databus";
    public static final String DATABUS = "databus";
    public static final String TABLE_ENTITIES_CONTACTS = "entities_contacts";
    public static final String ENTITIES_CONTACTS = "entities_contacts";
    /**
     * Column name "exkey" is also used by TABLE_ENTITIES_SMART_MANAGER_EXKEY.
     */
    public static final String ENTITIES_CONTACTS_EXKEY = "exkey";
    public static final String ENTITIES_CONTACTS_OWNERID = "ownerid";
    public static final String ENTITIES_CONTACTS_CLOUD_CONTACTS = "contacts";
    public static final String ENTITIES_CONTACTS_CLOUD_EXTENSION = "extension";
    public static final String ENTITIES_COMMON = "t_entities_common";
    public static final String ENTITIES_COMMON_KEYTYPE = "keyType";
    /**
     * The owner column is spelled "owner_id" here but "ownerid" for contacts, so the two constants
     * are not interchangeable.
     */
    public static final String ENTITIES_COMMON_OWNERID = "owner_id";
    public static final String ENTITIES_PUBLIC_DATA = "t_entities_public_data";
    public static final String TABLE_FIELD_LOCATION = "location";
    public static final String TABLE_FIELD_LANGUAGE = "language";
    /**
     * Each TABLE_* name in this block has a *_DATA_TYPE twin holding the same string, for example
     * TABLE_ENTITIES_RES_DATAS and ENTITIES_RES_PACKAGES_DATA_TYPE.
     */
    public static final String TABLE_ENTITIES_RES_DATAS = "t_entities_res_datas";
    public static final String TABLE_ENTITIES_SUPPORT_APP = "t_entities_device_support_app_datas";
    public static final String TABLE_ENTITIES_INSTALL_APP = "t_entities_device_install_app_datas";
    public static final String ENTITIES_DEV_INSTALLED_APP_DATA_TYPE = "t_entities_device_install_app_datas";
    public static final String ENTITIES_DEV_INSTALLED_APP_NAME = "app_name";
    public static final String ENTITIES_DEV_SUPPORTED_APP_DATA_TYPE = "t_entities_device_support_app_datas";
    public static final String ENTITIES_DEV_SUPPORTED_APP_NAME = "app_name";
    public static final String ENTITIES_DEV_SUPPORTED_APP_PACKAGE_NAME = "package_name";
    public static final String ENTITIES_DEV_SUPPORTED_APP_DEVICE_TYPE = "device_type";
    public static final String ENTITIES_RES_PACKAGES_DATA_TYPE = "t_entities_res_datas";
    /**
     * Column names mix snake_case ("res_id") and camelCase ("productName"); each must be used
     * exactly as written.
     */
    public static final String ENTITIES_RES_PACKAGES_DOMAIN = "domain";
    public static final String ENTITIES_RES_PACKAGES_RES_ID = "res_id";
    public static final String ENTITIES_RES_PACKAGES_PRODUCT_NAME = "productName";
    public static final String ENTITIES_RES_PACKAGES_DEVICE_TYPE = "deviceType";
    public static final String ENTITIES_RES_PACKAGES_OS_VERSION = "osVersion";
    public static final String ENTITIES_RES_PACKAGES_ROM_VERSION = "romVersion";
    public static final String ENTITIES_RES_PACKAGES_DISTRICT = "district";
    public static final String TABLE_ENTITIES_ORIGIN_DATAS = "t_entities_origin_datas";
    public static final String ENTITIES_RES_METADATAS_DATA_TYPE = "t_entities_origin_datas";
    public static final String ENTITIES_RES_METADATAS_ORIGIN_ID = "origin_id";
    public static final String ENTITIES_RES_METADATAS_DOMAIN = "domain";
    public static final String TABLE_ENTITIES_SUPPORT_MOBILE_DOWNLOAD = "t_entities_support_mobile_download";
    public static final String ENTITIES_SUPPORT_MOBILE_DOWNLOAD_DATA_TYPE = "t_entities_support_mobile_download";
    /**
     * The "&" character joins parts into one string.
     */
    public static final String ENTITIES_SUPPORT_MOBILE_DOWNLOAD_CONNECT_SIGN = "&";
    public static final String ENTITIES_COOP_SUPPORT_MOBILE_DOWNLOAD_DATA_TYPE = "t_entities_coop_support_mobile_download";
    public static final String ENTITIES_RES_COOP_REG_DATA_TYPE = "t_entities_res_coop_reg";
    public static final String TABLE_ENTITIES_SMART_MANAGER = "t_entities_smart_manager";
    public static final String TABLE_ENTITIES_SMART_MANAGER_EXKEY = "exkey";
    public static final String TABLE_ENTITIES_SMART_MANAGER_SCENES_TYPE = "scenesType";
    public static final String TABLE_ENTITIES_SMART_MANAGER_TIME_KEY = "timekey";
    /**
     * Environment key and its two values, "dev" and "master".
     */
    public static final String DEVELOP_ENVIRONMENT = "develop_envi";
    public static final String DEVELOP_SWITCH_TO_DEV = "dev";
    public static final String DEVELOP_SWITCH_TO_MASTER = "master";
    public static final String IDS_AUTHORITY = "ids_authority";
    public static final String AUTHORITY_REQUEST = "authorityRequest";
    /**
     * Both keys begin with an underscore.
     */
    public static final String HAS_DATA_CHANGED_KEY = "_hasDataChanged";
    public static final String DATA_CHANGED_CALLER = "_dataChangedCaller";
    /**
     * Key for the protection level and its four allowed names, kept as written.
     */
    public static final String PROTECT_LEVEL = "protectLevel";
    public static final String PROTECT_LEVEL_CE = "CE";
    public static final String PROTECT_LEVEL_DE = "DE";
    public static final String PROTECT_LEVEL_ECE = "ECE";
    public static final String PROTECT_LEVEL_SECE = "SECE";
    /**
     * KV method names follow the same pattern as the ORM ones; for example "ids_" + FUNC_TYPE_KV +
     * "_" + STORAGE_TYPE_CACHE + "_" + "query" gives "ids_kv_cache_query". Batch and all-rows
     * variants add camelCase suffixes, and the sync query uses "kvSync".
     */
    public static final String IDS_KV_CACHE_QUERY = "ids_kv_cache_query";
    public static final String IDS_KV_CACHE_UPDATE = "ids_kv_cache_update";
    public static final String IDS_KV_CACHE_QUERYBATCH = "ids_kv_cache_queryBatch";
    public static final String IDS_KV_CACHE_DELETE = "ids_kv_cache_delete";
    public static final String IDS_KV_LOCAL_UPDATEBATCH = "ids_kv_local_updateBatch";
    public static final String IDS_KV_LOCAL_QUERYBATCH = "ids_kv_local_queryBatch";
    public static final String IDS_KV_LOCAL_DELETE = "ids_kv_local_delete";
    public static final String IDS_KV_LOCAL_QUERY = "ids_kv_local_query";
    public static final String IDS_KV_SYNC_QUERY_ALL = "ids_kvSync_local_queryAll";
    public static final String IDS_KV_LOCAL_UPDATE = "ids_kv_local_update";
    public static final String IDS_KV_CLOUD_DELETE = "ids_kv_cloud_delete";
    public static final String IDS_KV_CLOUD_QUERY = "ids_kv_cloud_query";
    public static final String IDS_KV_CLOUD_UPDATE = "ids_kv_cloud_update";
    public static final String IDS_KV_RES_LOCAL_DELETE = "ids_kvRes_local_delete";
    public static final String IDS_KV_RES_LOCAL_UPDATE = "ids_kvRes_local_update";
    public static final String IDS_ARGS_CLOUD = "cloud";
    public static final String IDS_ARGS_LOCAL = "local";
    public static final String IDS_ARGS_CACHE = "cache";
    /**
     * Prefixes formed from "ids_" plus a function type; IDS_ORM holds the same string as
     * IDS_METHOD_ORM.
     */
    public static final String IDS_KV_RES = "ids_kvRes";
    public static final String IDS_KV_SYNC = "ids_kvSync";
    public static final String IDS_ORM = "ids_orm";
    public static final String IDS = "ids";
    public static final String IDS_EASY_ACCESS_TABLE_NAME = "entities_easy_access";
    public static final String ERROR_DATATYPE = "error_datatype";
    public static final String IDS_INTENTION_INFORMATION_TABLE_NAME = "entities_intention_information";
    public static final String IDS_SWITCH_STATUS = "ids_switchStatus";
    /**
     * Method name string passed as text, spelled with a capital F and D.
     */
    public static final String INVOKE_METHOD_GETFILEDESCRIPTOR = "getFileDescriptor";
    public static final String ACCESS_FROM = "access_from";
    public static final String BUSINESS_JSON_KEY = "business";
    /**
     * Keys for query options: limit, ordering, descending order and start row.
     */
    public static final String LIMIT = "limit";
    public static final String ORDER_BY = "orderBy";
    public static final String QUERY_DESC_BY = "queryDescBy";
    public static final String QUERY_LIMIT = "queryLimit";
    public static final String QUERY_ORDER_BY = "queryOrderBy";
    public static final String QUERY_START_ROW = "queryStartRow";
    /**
     * Six comparison relations named as camelCase strings.
     */
    public static final String RELATION_EQUAL = "equal";
    public static final String RELATION_GREATER = "greater";
    public static final String RELATION_GREATER_OR_EQUAL = "greaterOrEqual";
    public static final String RELATION_LESS = "less";
    public static final String RELATION_LESS_OR_EQUAL = "lessOrEqual";
    public static final String RELATION_NOT_EQUAL = "notEqual";
    /**
     * Same -1 value as the result error and invalid count codes.
     */
    public static final int UNKNOWN = -1;

    /**
     * Groups two int codes: 0 for no encryption and 1 for AES in GCM mode without padding.
     */
    public static class EncryptMode {
        public static final int NO_ENCRYPT = 0;
        public static final int AES_GCM_NO_PADDING = 1;
    }
}
