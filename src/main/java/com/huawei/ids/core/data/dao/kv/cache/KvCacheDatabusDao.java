/*
 * Serves KV delete, query and update requests from an in-memory cache held by a CacheDataManager
 * taken from the component container. Each operation first requires a non-empty databus key;
 * update also requires a non-empty value. The metadata, callback and salt arguments are not used.
 * Query turns an entry past its expiry time into a DATA_TTL_EXPIRED error.
 */
package com.huawei.ids.core.data.dao.kv.cache;

import android.text.TextUtils;

import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.dao.kv.cache.manager.CacheData;
import com.huawei.ids.core.data.dao.kv.cache.manager.CacheDataManager;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;

public class KvCacheDatabusDao implements IKvDataDao {
    private static final String TAG = "KvCacheDatabusDao";

    private final CacheDataManager cacheDataManager;

    public KvCacheDatabusDao() {
        this.cacheDataManager = Container.getCurrent().getComponent(CacheDataManager.class);
    }

    @Override
    public IdsKvResponseData delete(KvEntitiesMetadata metadata, KvMainData idsMainData, KvControls opOption,
        CoreCallback callback, String salt) throws IdsException {
        Logger.info(TAG, "delete");
        // An invalid key throws PARAM_INVALID before the cache is touched. Deleting a key that is
        // absent still reports success.
        checkKey(idsMainData);
        cacheDataManager.deleteCacheData(idsMainData.getDatabusKeys().getKey());
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    @Override
    public IdsKvResponseData query(KvEntitiesMetadata metadata, KvMainData idsMainData, KvControls opOption,
        CoreCallback callback, String salt) throws IdsException {
        Logger.info(TAG, "query");
        checkKey(idsMainData);
        String key = idsMainData.getDatabusKeys().getKey();
        List<KvMainData.IdsDataValues> dataValuesList =
            cacheDataManager.queryCacheData(idsMainData, opOption);
        // A missing key is treated as a successful query without data, not as an error.
        if (dataValuesList.isEmpty()) {
            Logger.info(TAG, "empty result");
            return new IdsKvResponseData(IdsStatusCode.SUCCEED);
        }
        // Expired entries are reported but not removed, so later queries keep failing until the
        // key is updated or deleted.
        CacheData cacheData = cacheDataManager.getCacheValue(key);
        long expiredTime = cacheData.getExpiredTime();
        // expiredTime 0 never expires. For example, expiredTime 1000 with the clock at 2000
        // throws, while expiredTime 3000 returns the data.
        if (expiredTime != 0 && expiredTime < System.currentTimeMillis()) {
            Logger.info(TAG, "cached data is ttl");
            throw new IdsException(IdsStatusCode.DATA_TTL_EXPIRED);
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, dataValuesList);
    }

    @Override
    public IdsKvResponseData update(KvEntitiesMetadata metadata, KvMainData idsMainData, KvControls opOption,
        CoreCallback callback, String salt) throws IdsException {
        Logger.info(TAG, "update");
        checkKey(idsMainData);
        // The value check runs only after checkKey has ruled out a null idsMainData.
        checkValue(idsMainData);
        cacheDataManager.updateCacheData(idsMainData.getDatabusKeys().getKey(),
                idsMainData.getIdsDataValues(), opOption);
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    private void checkKey(KvMainData idsMainData) {
        if (idsMainData == null || idsMainData.getDatabusKeys() == null
            || TextUtils.isEmpty(idsMainData.getDatabusKeys().getKey())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "data key invalid");
        }
    }

    private void checkValue(KvMainData idsMainData) {
        if (idsMainData.getIdsDataValues() == null || TextUtils.isEmpty(idsMainData.getIdsDataValues().getValue())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "data value invalid");
        }
    }
}
