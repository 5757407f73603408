/*
 * Client-side manager that opens, deletes and checks key-value stores by forwarding each request
 * through a remote service proxy. Every method validates its arguments first, then fails with
 * SERVER_UNAVAILABLE when no proxy was supplied, then makes one remote call. A RemoteException is
 * turned into an IPC_ERROR KvStoreException, and integer result codes go through
 * KvStoreException.mappingErrorCode, so remote failures reach callers as KvStoreException with a
 * specific code.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.RemoteException;

import galnorix.galnorix.galnorix.hiaia.galnorix.hiaia.StoreHandle;
import galnorix.galnorix.galnorix.hiaia.galnorix.galnorix.SingleKvStoreImpl;
import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.util.Objects;

public class KvManagerImpl implements KvManager {
    private static final String TAG = "KvManagerImpl";

    /**
     * May be null; each public method checks it before use, since the constructor does not reject
     * null.
     */
    private sdk.distributed.data.client.ipc.KvManagerService proxy;

    /**
     * Package-private, so instances are created from inside this package.
     */
    KvManagerImpl(sdk.distributed.data.client.ipc.KvManagerService proxy) {
        this.proxy = proxy;
    }

    /**
     * The store kind comes from options.getDeviceType(). DEVICE_COLLABORATION yields a StoreHandle
     * and SINGLE_VERSION a SingleKvStoreImpl, both built from the returned proxy and the store id.
     * Any other value fails with DB_ERROR. The final cast to T is unchecked, so asking for the
     * wrong subtype fails with ClassCastException at the caller's assignment, not inside this
     * method.
     */
    @Override
    public <T extends KvStore> T getKvStore(Options options, String storeId) throws KvStoreException {
        ParamChecks.checkStoreId(storeId);
        if (Objects.isNull(options) || Objects.isNull(options.getDeviceType())) {
            RsLogger.error(TAG, "getKvStore invalid argument");
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        if (Objects.isNull(proxy)) {
            RsLogger.error(TAG, "getKvStore proxy is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "getKvStore proxy is null.");
        }
        distdata.kv.client.core.ipc.KvStore kvStoreProxy;
        try {
            kvStoreProxy = proxy.getKvStore(options, storeId);
        } catch (RemoteException e) {
            RsLogger.error(TAG, "getKvStore remote error " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "getKvStore remote error.");
        }
        // A null store proxy from the service is reported as DB_ERROR, not as a missing store.
        if (Objects.isNull(kvStoreProxy)) {
            RsLogger.error(TAG, "getKvStore kvStoreProxy is null");
            throw new KvStoreException(KvStoreErrorCode.DB_ERROR, "getKvStore kvStoreProxy is null.");
        }
        KvStore kvStore;
        if (KvStoreType.DEVICE_COLLABORATION.equals(options.getDeviceType())) {
            kvStore = new StoreHandle(kvStoreProxy, storeId);
            RsLogger.info(TAG, "return DeviceKvStore");
        } else if (KvStoreType.SINGLE_VERSION.equals(options.getDeviceType())) {
            RsLogger.info(TAG, "return SingleKvStore");
            kvStore = new SingleKvStoreImpl(kvStoreProxy, storeId);
        } else {
            RsLogger.error(TAG, "getKvStore failed");
            throw new KvStoreException(KvStoreErrorCode.DB_ERROR, "getKvStore failed.");
        }
        return (T) kvStore;
    }

    /**
     * Asks the service to remove the store. A result of 0 returns normally, and any other code is
     * thrown as the matching KvStoreException. That exception is not a RemoteException, so it
     * passes out of the try unchanged.
     */
    @Override
    public void deleteKvStore(String storeId) throws KvStoreException {
        ParamChecks.checkStoreId(storeId);
        if (Objects.isNull(proxy)) {
            RsLogger.error(TAG, "deleteKvStore proxy is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "deleteKvStore proxy is null.");
        }
        try {
            KvStoreException.mappingErrorCode(proxy.removeStore(storeId), "deleteKvStore failed");
        } catch (RemoteException e) {
            RsLogger.error(TAG, "deleteKvStore remote error " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "deleteKvStore remote error ");
        }
    }

    /**
     * The store id is read from the handle and is not run through checkStoreId. The service is
     * asked whether it has the store: success only logs, and any other code is thrown through
     * mappingErrorCode.
     */
    @Override
    public void closeKvStore(KvStore kvStore) throws KvStoreException {
        if (Objects.isNull(kvStore)) {
            RsLogger.error(TAG, "closeKvStore kvStore is null");
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "closeKvStore kvStore is null.");
        }
        if (Objects.isNull(proxy)) {
            RsLogger.error(TAG, "closeKvStore proxy is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "closeKvStore proxy is null.");
        }
        String storeId = kvStore.getStoreId();
        try {
            int errorCode = proxy.hasStore(storeId);
            if (errorCode == KvStoreErrorCode.SUCCESS.getErrorCode()) {
                RsLogger.info(TAG, "closeKvStore success " + kvStore);
            } else {
                KvStoreException.mappingErrorCode(errorCode, "closeKvStore failed");
            }
        } catch (RemoteException e) {
            RsLogger.error(TAG, "closeKvStore remote error " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "closeKvStore remote error ");
        }
    }
}
