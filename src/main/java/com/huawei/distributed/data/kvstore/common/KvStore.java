/*
 * Contract for a store handle covering single and batch writes and deletes, syncing chosen keys
 * with chosen devices, and change subscriptions; every operation reports failure as
 * KvStoreException.
 */
package com.huawei.distributed.data.kvstore.common;

import java.util.List;

public interface KvStore {
    String getStoreId();

    void putString(String key, String value) throws KvStoreException;

    void delete(String key) throws KvStoreException;

    void putBatch(List<Entry> entries) throws KvStoreException;

    void deleteBatch(List<String> keys) throws KvStoreException;

    void sync(List<String> deviceIds, List<String> keys) throws KvStoreException;
    void subscribe(SubscribeType subscribeType, KvStoreObserver observer) throws KvStoreException;
}
