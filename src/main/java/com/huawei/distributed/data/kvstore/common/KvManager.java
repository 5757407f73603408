package com.huawei.distributed.data.kvstore.common;

/**
 * KvManager interface does not provide callback interface currently
 *
 */
public interface KvManager {
    /**
     * <p>
     * Obtain a storage engine for an app user.
     * <p>
     *
     * @param options :option
     * @param storeId :storeId
     * @param <T>     :T extend KvStore
     * @return KvStore
     */
    <T extends KvStore> T getKvStore(final Options options, final String storeId) throws KvStoreException;

    /**
     * <p>
     * Delete the storage engine of an app user.
     * <p>
     *
     * @param storeId :storeId
     */
    void deleteKvStore(final String storeId) throws KvStoreException;

    /**
     * <p>
     * Close the storage engine of an app user.
     * <p>
     *
     * @param kvStore :kvStore
     */
    void closeKvStore(final KvStore kvStore) throws KvStoreException;
}
