/*
 * Keeps KV values in memory in a ConcurrentHashMap keyed by the databus key. Update replaces the
 * whole entry and stamps an expiry from the TTL. Query returns at most one value per key. Expiry
 * is not enforced here; callers compare expiredTime themselves.
 */
package com.huawei.ids.core.data.dao.kv.cache.manager;

import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDataManager {
    private static final int LIST_INIT_EMPTY = 0;

    private static final int LIST_INIT_SIZE = 1;

    private static final int OPERATE_SUCCESS = 1;

    private static final String TAG = "CacheDataManager";

    private Map<String, CacheData> cacheDataMap;

    public CacheDataManager() {
        this.cacheDataMap = new ConcurrentHashMap<>();
    }

    /**
     * delete cache data
     *
     * @param key Key
     * @return Delete status
     */
    public int deleteCacheData(String key) {
        Logger.info(TAG, "delete cache data");
        deleteCacheValue(key);
        // Returns 1 whether or not the key was present.
        return OPERATE_SUCCESS;
    }

    public CacheData deleteCacheValue(String key) {
        return cacheDataMap.remove(key);
    }

    /**
     * get value
     *
     * @param key key
     * @return value
     */
    public CacheData getCacheValue(String key) {
        return cacheDataMap.get(key);
    }

    /**
     * query cache data
     *
     * @param idsMainData KvMainData
     * @param opOption KvControls
     * @return List<IdsDataValues>
     */
    public List<KvMainData.IdsDataValues> queryCacheData(KvMainData idsMainData, KvControls opOption) {
        Logger.info(TAG, "query cache data");
        KvMainData.IdsDataValues idsDataValues;
        String key = idsMainData.getDatabusKeys().getKey();
        CacheData curCacheData = getCacheValue(key);
        if (curCacheData == null) {
            return Collections.emptyList();
        }
        // The list holds exactly one entry, carrying value and version; the last update time is
        // left unset.
        List<KvMainData.IdsDataValues> idsDataValuesList = new ArrayList<>(LIST_INIT_SIZE);
        idsDataValues = new KvMainData.IdsDataValues();
        idsDataValues.setValue(curCacheData.getValue());
        idsDataValues.setDataVersion(curCacheData.getVersion());
        idsDataValuesList.add(idsDataValues);
        return idsDataValuesList;
    }

    /**
     * set Value
     *
     * @param key Key
     * @param value CacheData of key
     */
    public void setCacheValue(String key, CacheData value) {
        cacheDataMap.put(key, value);
    }

    /**
     * update cache data
     *
     * @param key Key
     * @param idsDataValues data value
     * @param opOption Control条件
     * @return Status
     */
    public int updateCacheData(String key, KvMainData.IdsDataValues idsDataValues, KvControls opOption) {
        Logger.info(TAG, "update cache data");
        // Each update builds a new entry and replaces the old one, so nothing from the previous
        // value, version or expiry is kept.
        CacheData.CacheDataBuilder cacheDataBuilder = CacheData.builder().name(key)
                .value(idsDataValues.getValue()).version(idsDataValues.getDataVersion());
        // A TTL of 60000 set at time T gives expiredTime T+60000. A null opOption or a TTL of 0
        // leaves expiredTime at 0, meaning no expiry.
        if (opOption != null && opOption.getTtl() != 0) {
            cacheDataBuilder.expiredTime(opOption.getTtl() + System.currentTimeMillis());
        }
        setCacheValue(key, cacheDataBuilder.build());
        return OPERATE_SUCCESS;
    }
}
