/*
 * Creates KvManager objects backed by the DdmpDistributedData system service and caches one per
 * KvManagerConfig in a single process-wide instance. getKvManager checks the config, then under
 * mapLock either returns the cached manager or, also holding binderLock, calls createKvManager,
 * which connects through connectService and asks the service for a manager binder with transaction
 * 100. The first successful connection links a death recipient, fetches the service API version
 * and registers this client with transaction 101. When the service dies, DeathObserver empties the
 * cache and drops the binder so the next call reconnects.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;

import galnorix.galnorix.galnorix.hiaia.hiaic.DistributedDataService;
import sdk.distributed.data.client.ipc.KvManagerService;
import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Factory that creates and caches KvManager instances bound to the distributed data service.
 *
 */
public class KvManagerFactory {
    /**
     * getKvManager sets this from the latest config before any connection attempt, so
     * registerDeathObserver sends the caller's package.
     */
    private String packageName;

    private final Object mapLock = new Object();

    private static final Object instanceLock = new Object();

    private static KvManagerFactory instance;

    private static final Object binderLock = new Object();

    /**
     * Static and shared by all callers; written under binderLock and reset to null by
     * DeathObserver.
     */
    private static IBinder ddmpBinder;
    private SimpleTask deathListener;
    private DeathObserver deathObserver = new DeathObserver();

    private final class DeathObserver implements IBinder.DeathRecipient {
        /**
         * Clears the cached managers and the service binder when the remote service dies.
         */
        @Override
        public void binderDied() {
            RsLogger.info("KvManagerFactory", "binderDied");
            // Emptying the cache and the binder makes the next getKvManager miss the cache and
            // reconnect through connectService.
            synchronized (mapLock) {
                kvManagers.clear();
            }
            synchronized (binderLock) {
                ddmpBinder = null;
            }
            if (deathListener != null) {
                deathListener.execute();
            }
        }
    }

    private Map<KvManagerConfig, KvManagerImpl> kvManagers = new HashMap<>();

    private KvManagerFactory() {
        RsLogger.info("KvManagerFactory", "KvManagerFactory");
    }

    private IBinder connectService() {
        // Called only from createKvManager, which getKvManager runs under binderLock, the same
        // lock DeathObserver takes to reset the field.
        if (ddmpBinder != null) {
            return ddmpBinder;
        }
        try {
            ddmpBinder = ServiceManagerEx.getService("DdmpDistributedData");
            if (ddmpBinder == null) {
                RsLogger.error("KvManagerFactory", "can not get DdmpDistributedData service.");
                return null;
            }
            // A binder that fails pingBinder is dropped rather than cached, so a later call
            // repeats the lookup.
            if (!ddmpBinder.pingBinder()) {
                RsLogger.error("KvManagerFactory", "DdmpDistributedData service is not running");
                ddmpBinder = null;
                return null;
            }
            // Linking, version setup and registration run only on a fresh connection, never when
            // the cached binder is returned above.
            ddmpBinder.linkToDeath(deathObserver, 0);
            initializeApiVersion(ddmpBinder);
            registerDeathObserver(ddmpBinder);
        } catch (RemoteException e) {
            RsLogger.error("KvManagerFactory", "getDdmpDataService failed :" + e.getMessage());
        }
        return ddmpBinder;
    }

    public static KvManagerFactory getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new KvManagerFactory();
            }
            return instance;
        }
    }

    private void initializeApiVersion(IBinder binder) {
        try {
            DistributedDataService proxy = DistributedDataService.Stub.asInterface(binder);
            int version = proxy.getVersion();
            com.huawei.distributed.data.client.ApiVersion.setVersionCode(version);
        } catch (RemoteException e) {
            RsLogger.error("KvManagerFactory", "initializeApiVersionCode failed :" + e.getMessage());
        }

    }

    private void registerDeathObserver(IBinder binder) {
        try {
            // Transaction 101 carries the package name and a new local Binder object; the parcels
            // are recycled in finally so they go back to the pool even when transact throws.
            int code = 101;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeString(packageName);
                data.writeStrongBinder(new Binder());
                binder.transact(code, data, reply, 0);
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException e) {
            RsLogger.error("KvManagerFactory", "registerClientDeathObserver failed :" + e.getMessage());
        }
    }

    private KvManager createKvManager(KvManagerConfig config) {
        KvManagerService kvManagerProxy = null;
        IBinder ddmpBinder = connectService();
        if (Objects.isNull(ddmpBinder)) {
            RsLogger.error("KvManagerFactory", "createKvManager ddmpDataService is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "createKvManager ddmpDataService is null.");
        } else {
            try {
                int code = 100;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The config goes out as user info then package name, and the reply is read as
                    // the manager's binder.
                    config.writeToParcel(data, 0);
                    ddmpBinder.transact(code, data, reply, 0);
                    IBinder binder = reply.readStrongBinder();
                    kvManagerProxy = KvManagerService.Stub.asInterface(binder);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException e) {
                RsLogger.error("KvManagerFactory", "createKvManager RemoteException: " + e.getMessage());
            }
        }
        // A RemoteException or a reply with no usable binder leaves the proxy null, which returns
        // null uncached, whereas a missing service throws SERVER_UNAVAILABLE above.
        if (Objects.isNull(kvManagerProxy)) {
            RsLogger.error("KvManagerFactory", "createKvManager kvManagerProxy is null");
            return null;
        }
        // Copied into a variable never reassigned so the lambda can capture it.
        KvManagerService kvManagerProxy1 = kvManagerProxy;
        // getKvManager already found no mapping for config while holding mapLock, so this inserts
        // the new KvManagerImpl and returns it.
        return kvManagers.computeIfAbsent(config, kvManagerConfig -> new KvManagerImpl(kvManagerProxy1));
    }

    /**
     * <p>
     * Obtain a KvManager instance.
     * <p>
     *
     * @param config :Obtain a KvManagerConfig instance
     * @return KvManager
     */
    public KvManager getKvManager(KvManagerConfig config) throws KvStoreException {
        // A config lacking a package name or user info is rejected with INVALID_ARGUMENT before
        // any service call.
        if (Objects.isNull(config) || config.isInvalid()) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "Input param is null or invalid.");
        }
        KvManager manager = null;
        this.packageName = config.getPackageName();
        synchronized (mapLock) {
            if (!kvManagers.containsKey(config)) {
                synchronized (binderLock) {
                    manager = createKvManager(config);
                }
            } else {
                manager = kvManagers.get(config);
            }
        }
        return manager;
    }
}
