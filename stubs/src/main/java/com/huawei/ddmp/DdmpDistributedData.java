/*
 * Stand-in for the device's system distributed data service "DdmpDistributedData" (a device
 * service that cannot be had here; ServiceManagerEx hands it out under that name). It keeps each
 * app's stores in memory, stores and returns their entries, and tells the subscribed observers of
 * each local change. There is no other device, so a sync answers NO_DEVICE_CONNECTED.
 */
package com.huawei.ddmp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;
import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.EntryList;
import com.huawei.distributed.data.kvstore.common.KvManagerConfig;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.Options;
import com.huawei.distributed.data.kvstore.common.SubscribeType;
import com.huawei.distributed.data.kvstore.common.Value;
import com.huawei.distributed.data.kvstore.common.ValueType;

import distdata.kv.client.core.ipc.KvStore;
import galnorix.galnorix.galnorix.hiaia.hiaia.IKvStoreObserverBinder;
import galnorix.galnorix.galnorix.hiaia.hiaid.SharedMemoryHelper;
import sdk.distributed.data.client.ipc.KvManagerService;
import galnorix.galnorix.galnorix.hiaia.hiaic.DistributedDataService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DdmpDistributedData extends DistributedDataService.Stub {
    private static final int CREATE_KV_MANAGER = 100;
    private static final int REGISTER_CLIENT_DEATH = 101;
    private static final int SUCCESS = KvStoreErrorCode.SUCCESS.getErrorCode();

    private final Map<String, Manager> managers = new ConcurrentHashMap<>();

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == CREATE_KV_MANAGER) {
            KvManagerConfig config = KvManagerConfig.CREATOR.createFromParcel(data);
            reply.writeStrongBinder(managers.computeIfAbsent(config.getPackageName(), name -> new Manager()));
            return true;
        }
        if (code == REGISTER_CLIENT_DEATH) {
            data.readString();
            data.readStrongBinder();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final class Manager extends KvManagerService.Stub {
        private final Map<String, Store> stores = new ConcurrentHashMap<>();

        @Override
        public KvStore getKvStore(Options options, String storeId) {
            return stores.computeIfAbsent(storeId, id -> new Store());
        }

        @Override
        public int removeStore(String storeId) {
            return stores.remove(storeId) != null ? SUCCESS : KvStoreErrorCode.STORE_NOT_FOUND.getErrorCode();
        }

        @Override
        public int hasStore(String storeId) {
            return stores.containsKey(storeId) ? SUCCESS : KvStoreErrorCode.STORE_NOT_FOUND.getErrorCode();
        }
    }

    private static final class Store extends KvStore.Stub {
        private final Map<String, Value> values = new TreeMap<>();
        private final Map<IBinder, IKvStoreObserverBinder> observers = new ConcurrentHashMap<>();
        private final Map<IBinder, Integer> observerTypes = new ConcurrentHashMap<>();
        private List<String> localLabels = new ArrayList<>();
        private List<String> remoteSupportLabels = new ArrayList<>();

        private int put(List<Entry> entries) {
            if (entries == null || entries.isEmpty()) {
                return KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode();
            }
            List<Entry> inserted = new ArrayList<>();
            List<Entry> updated = new ArrayList<>();
            synchronized (values) {
                for (Entry entry : entries) {
                    Value old = values.put(entry.getKey(), entry.getValue());
                    (old == null ? inserted : updated).add(entry);
                }
            }
            notifyObservers(inserted, new ArrayList<>(), updated);
            return SUCCESS;
        }

        private int remove(List<String> keys) {
            List<Entry> deleted = new ArrayList<>();
            synchronized (values) {
                for (String key : keys) {
                    Value old = values.remove(key);
                    if (old != null) {
                        deleted.add(new Entry(key, old));
                    }
                }
            }
            notifyObservers(new ArrayList<>(), deleted, new ArrayList<>());
            return SUCCESS;
        }

        /**
         * Every change here is a local one, so observers of the local and of all changes hear it.
         */
        private void notifyObservers(List<Entry> inserted, List<Entry> deleted, List<Entry> updated) {
            if (inserted.isEmpty() && deleted.isEmpty() && updated.isEmpty()) {
                return;
            }
            for (Map.Entry<IBinder, IKvStoreObserverBinder> observer : observers.entrySet()) {
                if (observerTypes.get(observer.getKey()) == SubscribeType.SUBSCRIBE_TYPE_REMOTE.getType()) {
                    continue;
                }
                try {
                    observer.getValue().onChange(new ChangeNotification(inserted, deleted, updated));
                } catch (RemoteException e) {
                    observers.remove(observer.getKey());
                }
            }
        }

        private static ByteBuffer map(SharedMemory sharedMemory) throws ErrnoException {
            return sharedMemory.mapReadOnly();
        }

        private static String readString(ByteBuffer buffer) {
            byte[] bytes = new byte[buffer.getInt()];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public int putString(String key, String value) {
            Value stored = new Value(ValueType.STRING.getType(), value.getBytes(StandardCharsets.UTF_8));
            return put(Collections.singletonList(new Entry(key, stored)));
        }

        @Override
        public int writeSharedMemory(SharedMemory sharedMemory) {
            try {
                ByteBuffer buffer = map(sharedMemory);
                return putString(readString(buffer), readString(buffer));
            } catch (ErrnoException | RuntimeException e) {
                return KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode();
            }
        }

        @Override
        public int putEntries(EntryList entries) {
            return put(entries == null ? null : entries.getEntries());
        }

        @Override
        public int syncSharedMemory(SharedMemory sharedMemory) {
            try {
                return put(SharedMemoryHelper.readEntryList(map(sharedMemory)));
            } catch (ErrnoException | RuntimeException e) {
                return KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode();
            }
        }

        @Override
        public int getEntry(Entry entry, String key, byte valueType) {
            Value value;
            synchronized (values) {
                value = values.get(key);
            }
            if (value == null) {
                return KvStoreErrorCode.KEY_NOT_FOUND.getErrorCode();
            }
            if (value.getType() != valueType) {
                return KvStoreErrorCode.INVALID_VALUE_TYPE.getErrorCode();
            }
            // The caller's entry is an out parameter: it is filled the way a reply parcel fills it.
            Parcel parcel = Parcel.obtain();
            try {
                new Entry(key, value).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                entry.readFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
            return SUCCESS;
        }

        @Override
        public int getEntries(EntryList entries, String keyPrefix) {
            List<Entry> found = new ArrayList<>();
            synchronized (values) {
                values.forEach((key, value) -> {
                    if (key.startsWith(keyPrefix)) {
                        found.add(new Entry(key, value));
                    }
                });
            }
            entries.setEntries(found);
            return SUCCESS;
        }

        @Override
        public int deleteKey(String key) {
            return remove(Collections.singletonList(key));
        }

        @Override
        public int deleteKeys(List<String> keys) {
            return remove(keys);
        }

        @Override
        public int putKeys(List<String> localLabels, List<String> remoteSupportLabels) {
            this.localLabels = new ArrayList<>(localLabels);
            this.remoteSupportLabels = new ArrayList<>(remoteSupportLabels);
            return SUCCESS;
        }

        @Override
        public int removeKeys(List<String> deviceIds, int syncMode) {
            return KvStoreErrorCode.NO_DEVICE_CONNECTED.getErrorCode();
        }

        @Override
        public int registerListenerByType(int subscribeType, IKvStoreObserverBinder observer) {
            if (observer == null) {
                return KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode();
            }
            if (observers.putIfAbsent(observer.asBinder(), observer) != null) {
                return KvStoreErrorCode.STORE_ALREADY_SUBSCRIBE.getErrorCode();
            }
            observerTypes.put(observer.asBinder(), subscribeType);
            return SUCCESS;
        }

        @Override
        public int unregisterListener(IKvStoreObserverBinder observer) {
            if (observer == null || observers.remove(observer.asBinder()) == null) {
                return KvStoreErrorCode.STORE_NOT_SUBSCRIBE.getErrorCode();
            }
            observerTypes.remove(observer.asBinder());
            return SUCCESS;
        }
    }
}
