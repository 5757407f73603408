/*
 * Resolves and caches data-service instances. getServiceFactory chooses a service family from the
 * prefix of a method name, and getService on that family picks a class by storage type and returns
 * one pooled instance per class name. Each family holds a fixed package and a storage-to-class
 * map. A blank or unmatched method, a blank storage, or a storage missing from the map fails with
 * PARAM_INVALID.
 */
package com.huawei.ids.core.data.factory;

import com.huawei.ids.core.base.utils.Reflect;
import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final String TAG = "ServiceFactory";

    /**
     * Insertion order matters: lookups take the first key the method starts with. The bare ids key
     * is last because it is a prefix of every other key; e.g. ids_orm_query matches ids_orm, while
     * idsQuery falls through to ids and the kv services. Moving ids earlier would send every
     * method to the kv family.
     */
    private static final Map<String, ServiceFactory> SERVICE_FACTORY_MAP = new LinkedHashMap<String, ServiceFactory>() {{
        put("ids_fileInfo", new ServiceFactory("com.huawei.ids.core.data.service.fileinfo.", new HashMap<String, String>() {{
            put("local", "FileInfoLocalDataService");
        }}));
        put("ids_switchStatus", new ServiceFactory("com.huawei.ids.core.data.service.switchstatus.", new HashMap<String, String>() {{
            put("local", "SwitchStatusLocalDataService");
        }}));
        put("ids_userprofile", new ServiceFactory("com.huawei.ids.core.data.service.userprofile.", new HashMap<String, String>() {{
            put("local", "UserProfileLocalDataService");
        }}));
        put("ids_kvSync", new ServiceFactory("com.huawei.ids.core.data.service.kvsync.", new HashMap<String, String>() {{
            put("cloud", "KvSyncCloudDataService");
            put("local", "KvSyncLocalDataService");
        }}));
        put("ids_kvRes", new ServiceFactory("com.huawei.ids.core.data.service.kvres.", new HashMap<String, String>() {{
            put("local", "KvResLocalDataService");
        }}));
        put("ids_rdb", new ServiceFactory("com.huawei.ids.core.data.service.rdb.", new HashMap<String, String>() {{
            put("local", "RdbLocalDataService");
        }}));
        // Same package and class as ids_rdb, but a separate factory with its own pool, so its
        // instances are not shared through the ids_rdb pool.
        put("ids_authority", new ServiceFactory("com.huawei.ids.core.data.service.rdb.", new HashMap<String, String>() {{
            put("local", "RdbLocalDataService");
        }}));
        put("ids_orm", new ServiceFactory("com.huawei.ids.core.data.service.orm.", new HashMap<String, String>() {{
            put("cloud", "OrmCloudDataService");
            put("local", "OrmLocalDataService");
            put("cache", "OrmCacheDataService");
        }}));
        put("ids_dds", new ServiceFactory("com.huawei.ids.core.data.service.dds.", new HashMap<String, String>() {{
            put("local", "DdsLocalDataService");
        }}));
        put("ids", new ServiceFactory("com.huawei.ids.core.data.service.kv.", new HashMap<String, String>() {{
            put("cloud", "KvCloudDataService");
            put("local", "KvLocalDataService");
            put("cache", "KvCacheDataService");
        }}));
    }};

    private final String packageName;
    private final Map<String, String> serviceMap;
    private final ConcurrentHashMap<String, IService> servicePool = new ConcurrentHashMap<>();

    /**
     * constructor
     *
     * @param packageName packageName
     * @param serviceMap serviceMap
     */
    public ServiceFactory(String packageName, Map<String, String> serviceMap) {
        this.packageName = packageName;
        this.serviceMap = serviceMap;
    }

    /**
     * getServiceFactory
     *
     * @param method method
     * @return ServiceFactory
     */
    public static ServiceFactory getServiceFactory(String method) {
        if (StringUtils.isBlank(method)) {
            Logger.error(TAG, "method is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "method is empty");
        }
        // The stream keeps the LinkedHashMap order, so findFirst returns the earliest matching
        // key, not the longest; a method matching no key fails with "method is invalid".
        return SERVICE_FACTORY_MAP.entrySet().stream()
                .filter(entry -> method.startsWith(entry.getKey()))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "method is invalid"));
    }

    /**
     * getService
     *
     * @param storage `local` | `cloud` | `cache`
     * @param <T> extends IService
     * @return IService
     */
    public <T extends IService> T getService(String storage) throws IdsException {
        if (StringUtils.isBlank(storage)) {
            Logger.error(TAG, "storage is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "storage is empty");
        }
        // Only storages listed for this family are allowed. For example, ids_rdb offers local
        // only, so cloud fails here, while ids_orm accepts cloud, local and cache.
        if (!serviceMap.containsKey(storage)) {
            Logger.error(TAG, "storage %s is not defined", storage);
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "storage %s is not defined", storage);
        }
        // Example: ids_orm with cache gives
        // com.huawei.ids.core.data.service.orm.OrmCacheDataService.
        String serviceClassName = packageName + serviceMap.get(storage);
        // Pooled per class name within this factory. The unchecked cast means the caller's T must
        // match the resolved class.
        if (servicePool.containsKey(serviceClassName)) {
            Logger.info(TAG, "get service from pool, storage %s", storage);
            return (T) servicePool.get(serviceClassName);
        } else {
            IService dao = (IService) Reflect.getClassObject(serviceClassName);
            servicePool.put(serviceClassName, dao);
            Logger.info(TAG, "new service, storage %s", storage);
            return (T) dao;
        }
    }
}
