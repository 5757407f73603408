/*
 * Serves databus requests from KvCacheManager rather than through a ContentResolver table. query
 * returns the cached values for a databus key and marks them ttlExpired once their expire time has
 * passed. update and delete change the cache entry and then notify observers of that key's databus
 * content URI. insert returns a fixed -1. query, update and delete each first reject a request
 * without a non-empty databus key with an error_datatype response.
 */
package com.huawei.ids.dao.kv.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.ContextUtils;
import com.huawei.ids.dao.kv.cache.hiaia.KvCacheManager;

import galnorix.hiaia.galnorix.galnorix.hiaic.DatabusDao;
import galnorix.hiaia.galnorix.hiaii.ResponseFactory;

import java.util.List;

public class KvCacheDatabusDao implements DatabusDao {
    /**
     * The value insert returns to signal that the operation is not supported.
     */
    private static final long NO_IMPLEMENTATION = -1L;
    private static final String TAG = "KvCacheDatabusDao";

    @Override
    public IdsResponseData delete(IdsEntitiesMetadata rawTableInfo, IdsMainData rawRequest, IdsControls rawControls,
            IDataServiceCallback rawCallback, String packageName) {
        HiAILog.i(TAG, "KvCacheDatabusDao delete");
        if (rawRequest == null || rawRequest.getDatabusKeys() == null
                || TextUtils.isEmpty(rawRequest.getDatabusKeys().getKey())) {
            return ResponseFactory.errorWithMessage("error_datatype");
        }

        String databus = rawRequest.getDatabusKeys().getKey();
        // The cache entry is removed before the change notification, so observers that re-read the
        // key already find it gone.
        KvCacheManager.getInstance().remove(databus);
        Uri uri = Uri.parse("content://com.huawei.provider.hiaiengine/databus/" + databus);
        ContextUtils.getContext().getContentResolver().notifyChange(uri, null);
        return ResponseFactory.successWithKey(databus);
    }

    @Override
    public long insert(IdsEntitiesMetadata rawTableInfo, IdsMainData rawRequest, IdsControls rawControls,
            IDataServiceCallback rawCallback, String packageName) {
        HiAILog.i(TAG, "KvCacheDatabusDao insert is not implemented");
        return NO_IMPLEMENTATION;
    }

    @Override
    public IdsResponseData query(IdsEntitiesMetadata rawTableInfo, IdsMainData rawRequest, IdsControls rawControls,
            IDataServiceCallback rawCallback, String packageName) {
        HiAILog.i(TAG, "KvCacheDatabusDao query");
        if (rawRequest == null || rawRequest.getDatabusKeys() == null
                || TextUtils.isEmpty(rawRequest.getDatabusKeys().getKey())) {
            return ResponseFactory.errorWithMessage("error_datatype");
        }

        String databus = rawRequest.getDatabusKeys().getKey();
        // The cache query receives the whole request and controls, not just the key.
        List<IdsMainData.IdsDataValues> dataValuesList = KvCacheManager.getInstance().query(rawRequest, rawControls);
        long invalidDataValue = 0;

        // An empty list is returned as a normal query result without consulting the cache info or
        // its expiry.
        if (dataValuesList.isEmpty()) {
            HiAILog.i(TAG, "empty result");
            return ResponseFactory.queryResult(databus, dataValuesList);
        }
        // An expire time of 0 means the entry never expires. Otherwise a time earlier than the
        // current epoch milliseconds yields ttlExpired, which still carries the values: for
        // example, an expire time of 1000 against a current time of 2000 gives ttlExpired.
        invalidDataValue = KvCacheManager.getInstance().getCacheInfo(databus).getExpireTime();
        if (invalidDataValue != 0 && invalidDataValue < System.currentTimeMillis()) {
            HiAILog.i(TAG, "queryAiData cached data is ttl ");
            return ResponseFactory.ttlExpired(databus, dataValuesList);
        }
        return ResponseFactory.queryResult(databus, dataValuesList);
    }

    @Override
    public IdsResponseData update(IdsEntitiesMetadata rawTableInfo, IdsMainData rawRequest, IdsControls rawControls,
            IDataServiceCallback rawCallback, String packageName) {
        HiAILog.i(TAG, "KvCacheDatabusDao update");

        if (rawRequest == null || rawRequest.getDatabusKeys() == null
                || TextUtils.isEmpty(rawRequest.getDatabusKeys().getKey())) {
            return ResponseFactory.errorWithMessage("error_datatype");
        }

        String databus = rawRequest.getDatabusKeys().getKey();
        // A missing or empty value is refused with the key as the error message, before the cache
        // is touched, so no observer is notified.
        if (rawRequest.getIdsDataValues() == null
                || TextUtils.isEmpty(rawRequest.getIdsDataValues().getValue())) {
            HiAILog.i(TAG, "updateAiData cached data is empty");
            return ResponseFactory.errorWithMessage(databus);
        }
        KvCacheManager.getInstance().update(databus, rawRequest.getIdsDataValues(), rawControls);

        // The notification follows the cache write, so observers reading on change see the new
        // value.
        Uri uri = Uri.parse("content://com.huawei.provider.hiaiengine/databus/" + databus);
        ContextUtils.getContext().getContentResolver().notifyChange(uri, null);
        return ResponseFactory.successWithKey(databus);
    }
}
