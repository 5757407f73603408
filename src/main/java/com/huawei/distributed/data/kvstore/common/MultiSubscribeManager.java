/*
 * Fans change notifications out to a set of local observers that share one remote listener
 * registration for a subscribe type. addObserver and removeObserver take a map of managers keyed
 * by subscribe type. That map is used to move an observer over from another type, to cap the total
 * at 8 observers, and to decide when the remote listener is dropped. The first observer added here
 * registers stub with the store proxy, and stub then calls each local observer on every change.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.RemoteException;

import galnorix.galnorix.galnorix.hiaia.hiaia.KvStoreObserverImpl;
import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MultiSubscribeManager {
    private static final String TAG = "KvStoreMultiSubscribeManager";

    /**
     * Holds each observer once; membership follows the observers' equals and hashCode.
     */
    private Set<KvStoreObserver> observers = new HashSet<>();
    private SubscribeType subscribeType;
    /**
     * The single callback object handed to the remote side for this manager; the same instance
     * goes to both registerListenerByType and unregisterListener.
     */
    private KvStoreObserverImpl stub = new KvStoreObserverImpl(new KvStoreObserver() {
        @Override
        public void onChange(ChangeNotification notification) {
            if (observers.size() == 0) return;
            // A single observer gets the original object, with no copy made.
            if (observers.size() == 1) {
                observers.forEach(one -> {
                    one.onChange(notification);
                });
            } else {
                // each observer gets its own copy of the notification
                observers.forEach(one -> {
                    one.onChange(new ChangeNotification(notification));
                });
            }
        }
    });

    public MultiSubscribeManager(SubscribeType subscribeType) {
        RsLogger.info(TAG, "con. SubscribeType:" + subscribeType);
        this.subscribeType = subscribeType;
    }

    /**
     * Registers stub for this manager's subscribe type. A nonzero result is thrown as the mapped
     * KvStoreException, and a RemoteException as IPC_ERROR.
     */
    private void registerRemote(distdata.kv.client.core.ipc.KvStore kvStoreProxy) throws KvStoreException {
        try {
            RsLogger.info(TAG, "addKvStoreSubscribe. proxy subscribe.");
            KvStoreException.mappingErrorCode(kvStoreProxy.registerListenerByType(subscribeType.getType(), stub),
                "subscribe failed");
        } catch (RemoteException e) {
            RsLogger.error(TAG, "subscribe remote error " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "subscribe remote error");
        }
    }

    /**
     * Adding an observer already held here does nothing. If another manager in the map holds it,
     * it is removed there first, so an observer listens under one subscribe type at a time.
     */
    public synchronized void addObserver(KvStoreObserver kvStoreObserver,
        distdata.kv.client.core.ipc.KvStore kvStoreProxy, Map<SubscribeType, MultiSubscribeManager> multiSubscribeManagers) throws KvStoreException {
        if (observers.contains(kvStoreObserver)) {
            RsLogger.warn(TAG, "addKvStoreSubscribe already registered. SubscribeType:" + subscribeType
                + ". kvStoreObserver:" + kvStoreObserver + ".");
            return;
        }
        int totalObservers = 0;
        for (Map.Entry<SubscribeType, MultiSubscribeManager> multiSubscribeManagerEntry :
            multiSubscribeManagers.entrySet()) {
            if (multiSubscribeManagerEntry.getValue().getObservers().contains(kvStoreObserver)) {
                RsLogger.warn(TAG, "addKvStoreSubscribe already registered other subscribeType. Source SubscribeType:"
                    + multiSubscribeManagerEntry.getKey() + ". Now SubscribeType" + subscribeType + ". kvStoreObserver:"
                    + kvStoreObserver + ".");
                multiSubscribeManagerEntry.getValue().removeObserver(kvStoreObserver, kvStoreProxy,
                    multiSubscribeManagers);
            }
            // Counted after any removal above and without the observer being added. With 7
            // observers already present the add goes ahead and makes 8; with 8 it fails with
            // DB_ERROR.
            totalObservers += multiSubscribeManagerEntry.getValue().getObserverCount();
        }
        if (totalObservers >= 8) {
            RsLogger.error(TAG, "addKvStoreSubscribe max size. kvStoreObserver:" + kvStoreObserver);
            throw new KvStoreException(KvStoreErrorCode.DB_ERROR);
        }
        RsLogger.info(TAG, "addKvStoreSubscribe. SubscribeType:" + subscribeType + ". Observer size:"
            + observers.size() + ". kvStoreObserver:" + kvStoreObserver + ".");
        // The observer is added before the remote call, and taken out again if registerRemote
        // throws.
        boolean isEmpty = observers.isEmpty();
        observers.add(kvStoreObserver);
        // Only the first observer of this manager triggers remote registration; later ones rely on
        // the existing stub registration.
        if (isEmpty) {
            try {
                registerRemote(kvStoreProxy);
            } catch (KvStoreException e) {
                observers.remove(kvStoreObserver);
                throw e;
            }
        }
    }

    /**
     * Returns the live set, not a copy; addObserver on other managers reads it through here.
     */
    public Set<KvStoreObserver> getObservers() {
        return observers;
    }

    public int getObserverCount() {
        return observers.size();
    }

    /**
     * Removing an observer not held here does nothing. If unregistering fails, the observer has
     * still been removed from the local set.
     */
    public synchronized void removeObserver(KvStoreObserver kvStoreObserver,
        distdata.kv.client.core.ipc.KvStore kvStoreProxy, Map<SubscribeType, MultiSubscribeManager> multiSubscribeManagers) throws KvStoreException {
        if (!observers.contains(kvStoreObserver)) {
            RsLogger.info(TAG, "removeKvStoreSubscribe not registered. SubscribeType:" + subscribeType
                + ". kvStoreObserver:" + kvStoreObserver + ".");
            return;
        }
        RsLogger.info(TAG,
            "removeKvStoreSubscribe. SubscribeType" + subscribeType + ". kvStoreObserver:" + kvStoreObserver + ".");
        observers.remove(kvStoreObserver);

        // Sums every manager in the map after this removal. The stub is passed to unregisterListener
        // only when none of them holds an observer.
        int totalObserver = 0;
        for (Map.Entry<SubscribeType, MultiSubscribeManager> multiSubscribeManagerEntry :
            multiSubscribeManagers.entrySet()) {
            totalObserver += multiSubscribeManagerEntry.getValue().getObserverCount();
        }
        if (totalObserver == 0) {
            try {
                RsLogger.info(TAG, "removeKvStoreSubscribe. proxy unSubscribe.");
                KvStoreException.mappingErrorCode(kvStoreProxy.unregisterListener(stub), "unSubscribe failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "unSubscribe remote error " + e.getMessage());
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "unSubscribe remote error");
            }
        }
    }
}
