/*
 * Resolves and caches DAO instances by deriving a class name from a DAO family, a storage type and
 * a table name. Callers first pick a family with getDaoFactory, then call that factory's getDao
 * with a storage and a table. getDao validates both, composes the class name, and either reuses an
 * instance from the factory's pool or obtains a new one from Reflect.getClassObject. Pools belong
 * to each factory instance and are keyed by full class name.
 */
package com.huawei.ids.core.data.factory;

import com.huawei.ids.core.base.utils.Reflect;
import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class DaoFactory {
    private static final String TAG = "DaoFactory";

    /**
     * Maps each accepted storage type to the capitalised segment placed in the class name; only
     * these three lower-case keys pass getDao.
     */
    private static final Map<String, String> STORAGE_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("cloud", "Cloud");
        put("local", "Local");
        put("cache", "Cache");
    }});

    /**
     * Keys are the exact family names accepted by getDaoFactory. Each entry gives a package
     * prefix, a class-name prefix and a table-to-segment map. Tables absent from the map add no
     * segment, and orm, kvSync and rdb have empty maps, so all their tables share one DAO class
     * per storage type.
     */
    private static final Map<String, DaoFactory> DAO_FACTORY_MAP = new LinkedHashMap<String, DaoFactory>() {{
        put("kv", new DaoFactory("com.huawei.ids.core.data.dao.kv.", "Kv", new HashMap<String, String>() {{
            put("databus", "Databus");
            put("entities_contacts", "EntitiesContacts");
            put("t_entities_common", "EntitiesCommon");
            put("t_entities_common_v2", "EntitiesCommonV2");
            put("t_entities_origin_datas", "EntitiesOriginDatas");
            put("t_entities_res_datas", "EntitiesResDatas");
            put("t_entities_device_install_app_datas", "EntitiesInstallApp");
            put("t_entities_device_support_app_datas", "EntitiesSupportApp");
            put("t_entities_smart_manager","EntitiesSmartManager");
            put("t_entities_support_mobile_download","EntitiesSupportMobileDownload");
            put("t_entities_public_data", "EntitiesPublicData");
        }}));
        put("orm", new DaoFactory("com.huawei.ids.core.data.dao.orm.", "Orm", new HashMap<>()));
        put("kvSync", new DaoFactory("com.huawei.ids.core.data.dao.kvsync.", "CommonKvSync", new HashMap<>()));
        put("kvRes", new DaoFactory("com.huawei.ids.core.data.dao.kvres.", "KvRes", new HashMap<String, String>() {{
            put("t_entities_res_coop_reg", "EntitiesData");
            put("t_entities_coop_support_mobile_download", "EntitiesSupportMobileDownload");
        }}));
        put("rdb", new DaoFactory("com.huawei.ids.core.data.dao.rdb.", "CommonRdb", new HashMap<>()));
    }};

    private final String packageNamePrefix;
    private final String prefix;
    private final Map<String, String> tableNameMap;
    private final ConcurrentHashMap<String, IDao> daoPool = new ConcurrentHashMap<>();

    /**
     * constructor
     *
     * @param packageNamePrefix packageName
     * @param prefix prefix
     * @param tableNameMap tableNameMap
     */
    public DaoFactory(String packageNamePrefix, String prefix, Map<String, String> tableNameMap) {
        this.packageNamePrefix = packageNamePrefix;
        this.prefix = prefix;
        this.tableNameMap = tableNameMap;
    }

    /**
     * getDaoFactory
     *
     * @param type type
     * @return Dao工厂类
     */
    public static DaoFactory getDaoFactory(String type) {
        // Blank and unknown types both fail with PARAM_INVALID. The lookup is exact and
        // case-sensitive, e.g. kvsync is rejected while kvSync is accepted.
        if (StringUtils.isBlank(type)) {
            Logger.error(TAG, "method type is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "method type is empty");
        }
        return Optional.ofNullable(DAO_FACTORY_MAP.get(type))
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "method type:%s invalid", type));
    }

    /**
     * getDao
     *
     * @param storageType `local` | `cloud` | `cache`
     * @param tableName tableName
     * @param <T> extends IDao
     * @return IDao
     */
    public <T extends IDao> T getDao(String storageType, String tableName) throws IdsException {
        if (StringUtils.isBlank(storageType) || StringUtils.isBlank(tableName)) {
            Logger.error(TAG, "storageType or table name is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "storageType or table name is empty");
        }
        if (!STORAGE_MAP.containsKey(storageType)) {
            Logger.error(TAG, "storageType=%s, tableName=%s invalid", storageType, tableName);
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "storageType=%s, tableName=%s invalid", storageType, tableName);
        }
        // Worked example: the kv factory with storageType local and tableName databus gives
        // com.huawei.ids.core.data.dao.kv.local.KvLocalDatabusDao, while an unmapped table gives
        // com.huawei.ids.core.data.dao.kv.local.KvLocalDao.
        String tablePrefix = tableNameMap.getOrDefault(tableName, "");
        String daoClassName = packageNamePrefix + storageType + "." + prefix + STORAGE_MAP.get(storageType) + tablePrefix + "Dao";

        // The pool is keyed by class name, not table name, so all tables that resolve to the same
        // class get the same instance. The cast to T is unchecked, so the caller's expected type
        // must match that class.
        if (daoPool.containsKey(daoClassName)) {
            Logger.info(TAG, "get dao from pool, storageType=%s, tableName=%s", storageType, tableName);
            return (T) daoPool.get(daoClassName);
        } else {
            IDao dao = (IDao) Reflect.getClassObject(daoClassName);
            daoPool.put(daoClassName, dao);
            Logger.info(TAG, "new dao, storageType=%s, tableName=%s", storageType, tableName);
            return (T) dao;
        }
    }
}
