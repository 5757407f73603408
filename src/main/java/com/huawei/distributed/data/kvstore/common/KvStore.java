package com.huawei.distributed.data.kvstore.common;

import java.util.List;

/**
 * Implemented by StoreHandle and SingleKvStoreImpl; getStoreId is what closeKvStore sends to the
 * service. An operation a store does not offer (StoreHandle offers none) throws
 * KvStoreException with UNKNOWN_ERROR, which callers already catch.
 */
public interface KvStore {
    String getStoreId();

    default void putString(String key, String value) throws KvStoreException {
        throw unsupported();
    }

    default void delete(String key) throws KvStoreException {
        throw unsupported();
    }

    default void putBatch(List<Entry> entries) throws KvStoreException {
        throw unsupported();
    }

    default void deleteBatch(List<String> keys) throws KvStoreException {
        throw unsupported();
    }

    default void sync(List<String> deviceIds, List<String> keys) throws KvStoreException {
        throw unsupported();
    }

    default void subscribe(SubscribeType subscribeType, KvStoreObserver observer) throws KvStoreException {
        throw unsupported();
    }

    private static KvStoreException unsupported() {
        return new KvStoreException(KvStoreErrorCode.UNKNOWN_ERROR, "operation not supported by this store");
    }
}
