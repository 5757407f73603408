package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供了处理数据库读写请求时，需要依赖的所有常量值
 */
public class Contract {
    /**
     * URI中的SCHEME
     */
    public static final String SCHEME = "content://";
    /**
     * 构建SQL语句时使用到的前缀或标识符
     */
    // create表
    public static final String PRE_SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    // 创建触发器
    public static final String PRE_SQL_CREATE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS ";
    // 删除表
    public static final String PRE_SQL_DROP_TABLE = "DROP TABLE IF EXISTS ";
    // 删除触发器
    public static final String PRE_SQL_DROP_TRIGGER = "DROP TRIGGER IF EXISTS ";
    // 修改表
    public static final String PRE_SQL_ALTER_TRIGGER = "ALTER TABLE ";
    // 添加列
    public static final String PRE_SQL_ADD_COLUMN_TRIGGER = " ADD COLUMN ";
    // 构造ttl类型的触发器的前缀
    public static final String PRE_TIME_TTL_TRIGGER_NAME = "timeTtlTrigger_";
    // 构造超过指定条数开始删除触发器的前缀
    public static final String PRE_DATA_NUMBER_TTL_TRIGGER_NAME = "dataNumberTtlTrigger_";
    /**
     * Uri Authority的对应关系，权限映射
     */
    private static Map<String, String> uriAuthorityMap = new HashMap<>();
    /**
     * 出现异常时返回的结果
     */
    public static final int RESULT_ERROR = -1;

    /**
     * Private constructor, so the class is only used through its static members.
     */
    private Contract() {}

    /**
     * path对应权限的map 表保存方法调用,对应表面;method, table
     *
     * @param method 方法
     * @param value 对应权限
     * @throws IdsException 异常
     */
    public static void addAuthorityMap(String method, String value) throws IdsException {
        // Blank method names or values are rejected with PARAM_INVALID before anything is stored.
        if (StringUtils.isBlank(method) || StringUtils.isBlank(value)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "authority map should not be null");
        }
        // Adding an existing method key again replaces its earlier authority.
        uriAuthorityMap.put(method, value);
    }

    /**
     * 根据参数获取对应的权限
     *
     * @param key 参数
     * @return 对应的权限
     */
    public static String getAuthority(String key) {
        return SCHEME + uriAuthorityMap.get(key);
    }

    /**
     * uri解析
     *
     * @param schemeAuthority uri
     * @param key 获取对应uri组装后的authority
     * @return iUri
     */
    public static IUri getUri(String schemeAuthority, String key) {
        // The IUri implementation comes from the current container and must be registered there
        // before this is called.
        IUri iUri = Container.getCurrent().getComponent(IUri.class);
        return iUri.parse(SCHEME + uriAuthorityMap.get(key) + "/" + schemeAuthority);
    }

    /**
     * 资源下载表的常量
     */
    public static final class TableResDownload {
        /**
         * 表名: t_ids_rdb_resource_download
         */
        public static final String TABLE_NAME = "t_ids_rdb_resource_download";

        /**
         * timestamp 列名
         */
        public static final String TIME_STAMP = "timestamp";

        /**
         * ttl_time <br>
         * unit: second <br>
         * 72hours
         */
        public static final long TTL_TIME = 259200L;
    }

    /**
     * TableVaUsedEntity 表的常量
     */
    public static final class TableVaUsedEntity {
        /**
         * 表名 t_ids_rdb_va_used_entity
         */
        public static final String TABLE_NAME = "t_ids_rdb_va_used_entity";

        /**
         * 唯一标识
         */
        public static final String ROWID = "rowid";

        /**
         * used_entity the maximum number
         */
        public static final int USED_ENTITY_MAXIMUM = 2001;

        /**
         * used_entity updateTime column name
         */
        public static final String USED_ENTITY_UPDATE_TIME = "updateTime";

        /**
         * 超过最大值2001后要保留的最少条数
         */
        public static final int USED_ENTITY_RESERVED = 2000;
    }

    /**
     * 权限授权表
     */
    public static final class TableAuthority {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "t_authority_table_level";

        /**
         * 包名
         */
        public static final String PACKAGE_NAME = "packageName";

        /**
         * 表名
         */
        public static final String FIELD_TABLE_NAME = "tableName";

        /**
         * 权限值
         */
        public static final String AUTHORITY_VALUE = "authorityValue";
    }

    /**
     * 同步范围表的常量
     */
    public static final class KvSyncScope {
        /**
         * 只用kv表的同步范围
         */
        public static final String TABLE_NAME = "t_kv_sync_scope";

        /**
         * 同步的表名列名
         */
        public static final String KEY_TABLE_NAME = "table_name";

        /**
         * 调用方包名列名
         */
        public static final String KEY_CALLER = "caller";

        /**
         * key value set 对应的属性名
         */
        public static final String KEY_SYNC_KEY_NAME_ = "sync_key_name_";

        /**
         * key value set 对应的属性值
         */
        public static final String KEY_SYNC_KEY_VALUE_ = "sync_key_value_";

        /**
         * key value set的最大值限制
         */
        public static final int MAXIMUM_KEY_VALUE_SET_SIZE = 5;

        /**
         * 用于返回key_value_size给调用方
         */
        public static final Integer NON_KEY_VALUE_SET_COLUMN_NUMBERS = 2;

        /**
         * 用于返回key_value_size给调用方
         */
        public static final Integer KEY_VALUE_SET_SIZE = NON_KEY_VALUE_SET_COLUMN_NUMBERS;

        /**
         * CE级表被调用的最大次数限制
         */
        public static final int SCOPE_LIMIT_NUMBER = 2000;

        /**
         * 数据库保护级别，具体采用哪一级的级别根据业务所决定
         */
        public static final String PROTECT_LEVEL = "CE";
    }

    /**
     * 同步属性表的常量
     */
    public static final class KvSyncProperty {
        /**
         * 只用kv表的同步属性
         */
        public static final String TABLE_NAME = "t_kv_sync_property";

        /**
         * 同步的表名列名
         */
        public static final String KEY_TABLE_NAME = "table_name";

        /**
         * syncId
         */
        public static final String KEY_SYNC_ID = "sync_id";

        /**
         * 是否需要回调列名，true 需要回调，false 不需要回调
         */
        public static final String KEY_SYNC_DIRECTION = "sync_direction";

        /**
         * 同步范围列名，true 免密同步数据，false 非免密同步数据
         */
        public static final String KEY_SYNC_SCOPE = "sync_scope";

        /**
         * 同步类型，0 默认，1 集合同步，2 合集同步
         */
        public static final String KEY_SYNC_ID_TYPE = "sync_id_type";

        /**
         * removing updateTime field from key_value_set_columns
         */
        public static final String SYNC_UPDATE_TIME_FIELD = "updateTime";

        /**
         * 数据库保护级别，具体采用哪一级的级别根据业务所决定
         */
        public static final String PROTECT_LEVEL = "CE";
    }
}
