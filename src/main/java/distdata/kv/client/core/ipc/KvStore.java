/*
 * Declares the binder contract for one opened store and both sides that carry it between
 * processes. Stub.onTransact unpacks transaction codes 1 to 12, calls the matching abstract method
 * and writes back its int result. Proxy packs each method's arguments into a Parcel under the same
 * code and reads the result back. Parcel reads are positional, so both sides must agree on each
 * method's code and on the order of every value written. For getEntry and getEntries the reply
 * also carries the filled Entry or EntryList after the result, and the Proxy reads it into the
 * caller's object.
 */
package distdata.kv.client.core.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.EntryList;

import galnorix.galnorix.galnorix.hiaia.hiaia.IKvStoreObserverBinder;

import java.util.List;
import java.util.function.Consumer;

/**
 * Binder contract of one opened store in the distributed data service. Every call returns a
 * KvStoreErrorCode value. getEntry and getEntries fill their first argument (an out parameter).
 * putKeys sets the sync range (local labels, remote labels), removeKeys syncs with the listed
 * devices in a SyncMode value, registerListenerByType subscribes an observer for a SubscribeType
 * value and unregisterListener unsubscribes it.
 */
public interface KvStore extends IInterface {
    int putString(String key, String value) throws RemoteException;

    int writeSharedMemory(SharedMemory sharedMemory) throws RemoteException;

    int putEntries(EntryList entries) throws RemoteException;

    int syncSharedMemory(SharedMemory sharedMemory) throws RemoteException;

    int getEntry(Entry entry, String key, byte valueType) throws RemoteException;

    int getEntries(EntryList entries, String keyPrefix) throws RemoteException;

    int deleteKey(String key) throws RemoteException;

    int deleteKeys(List<String> keys) throws RemoteException;

    int putKeys(List<String> localLabels, List<String> remoteSupportLabels) throws RemoteException;

    int removeKeys(List<String> deviceIds, int syncMode) throws RemoteException;

    int registerListenerByType(int subscribeType, IKvStoreObserverBinder observer) throws RemoteException;

    int unregisterListener(IKvStoreObserverBinder observer) throws RemoteException;

    abstract class Stub extends Binder implements KvStore {
        /**
         * Interface token. The Proxy writes it first, enforceInterface checks it on the Stub side,
         * and asInterface uses it to find a local implementation, so both ends must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.IKvStore";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder
            // returns it, which lets asInterface skip the Proxy when caller and store share a
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when obj belongs to this process; otherwise it wraps
         * obj in a Proxy so every call becomes a transaction. A null binder yields null.
         */
        public static KvStore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof KvStore ? (KvStore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the presence flag written by the Proxy's writeSharedMemory. 0 means the caller
         * passed null; any other value means a SharedMemory follows in the parcel.
         */
        private static SharedMemory readSharedMemory(Parcel data) {
            return data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null;
        }

        /**
         * Turns the strong binder in the parcel into an observer interface through the observer
         * stub's asInterface. The Proxy sends a null binder when it is given a null observer.
         */
        private static IKvStoreObserverBinder readObserver(Parcel data) {
            return IKvStoreObserverBinder.abstractStub.asInterface(data.readStrongBinder());
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's query for the interface name. It is answered
            // before enforceInterface, because the caller is asking which interface this is.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the store's range 1..12 are left to Binder's own handling, so only the
            // store's codes reach the interface check and the switch below.
            if (code < 1 || code > 12) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, so a
            // transaction meant for another interface never reaches the store methods.
            data.enforceInterface(DESCRIPTOR);
            // Only codes 5 and 6 set these. They start empty, the implementation fills them as out
            // parameters, and they are written into the reply after the result.
            Entry entry = null;
            EntryList entryList = null;
            int result;
            switch (code) {
                case 1:
                    // Arguments are read in exactly the order the Proxy wrote them, key first and
                    // then value; swapping the reads would swap the two strings.
                    result = putString(data.readString(), data.readString());
                    break;
                case 2:
                    result = writeSharedMemory(readSharedMemory(data));
                    break;
                case 3:
                    // Uses the same 0/1 flag as shared memory, so a caller that passed null
                    // entries reaches putEntries with null.
                    result = putEntries(data.readInt() != 0 ? EntryList.CREATOR.createFromParcel(data) : null);
                    break;
                case 4:
                    result = syncSharedMemory(readSharedMemory(data));
                    break;
                case 5:
                    entry = new Entry();
                    // The request holds only the key and the value type. The entry built here is
                    // what the Proxy's getEntry later reads back into the caller's Entry.
                    result = getEntry(entry, data.readString(), data.readByte());
                    break;
                case 6:
                    entryList = new EntryList();
                    result = getEntries(entryList, data.readString());
                    break;
                case 7:
                    result = deleteKey(data.readString());
                    break;
                case 8:
                    result = deleteKeys(data.createStringArrayList());
                    break;
                case 9:
                    result = putKeys(data.createStringArrayList(), data.createStringArrayList());
                    break;
                case 10:
                    result = removeKeys(data.createStringArrayList(), data.readInt());
                    break;
                case 11:
                    result = registerListenerByType(data.readInt(), readObserver(data));
                    break;
                // Only code 12 can land here, because the range check above has already sent every
                // other code away.
                default:
                    result = unregisterListener(readObserver(data));
                    break;
            }
            // The reply layout is the no-exception header, then the int result, then the out
            // object if there is one. Proxy.call reads the parts in that same order.
            reply.writeNoException();
            reply.writeInt(result);
            if (entry != null) {
                entry.writeToParcel(reply, 0);
            }
            if (entryList != null) {
                entryList.writeToParcel(reply, 0);
            }
            return true;
        }

        /**
         * Client side of the contract. Each method sends one synchronous transaction through call,
         * with flags 0, and returns the store's int code.
         */
        private static class Proxy implements KvStore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Obtains request and reply parcels, writes the interface token, lets writer add the
             * arguments, transacts, rethrows any exception the remote side recorded, reads the int
             * result, then lets outReader fill an out object from the rest of the reply. The
             * finally block recycles both parcels even when transact or readException throws.
             */
            private int call(int code, Consumer<Parcel> writer, Consumer<Parcel> outReader) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.accept(data);
                    remote.transact(code, data, reply, 0);
                    // Must run before readInt, because it consumes the header written by
                    // writeNoException and throws if the remote side reported an exception
                    // instead.
                    reply.readException();
                    int result = reply.readInt();
                    if (outReader != null) {
                        outReader.accept(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes 0 for null, or 1 followed by the memory, which is the format
             * Stub.readSharedMemory expects.
             */
            private static void writeSharedMemory(Parcel data, SharedMemory sharedMemory) {
                if (sharedMemory == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    sharedMemory.writeToParcel(data, 0);
                }
            }

            @Override
            public int putString(String key, String value) throws RemoteException {
                return call(1, data -> {
                    data.writeString(key);
                    data.writeString(value);
                }, null);
            }

            @Override
            public int writeSharedMemory(SharedMemory sharedMemory) throws RemoteException {
                return call(2, data -> writeSharedMemory(data, sharedMemory), null);
            }

            @Override
            public int putEntries(EntryList entries) throws RemoteException {
                // Writes a 0/1 presence flag before the list, so the Stub can tell null entries
                // from an empty list.
                return call(3, data -> {
                    data.writeInt(entries == null ? 0 : 1);
                    if (entries != null) {
                        entries.writeToParcel(data, 0);
                    }
                }, null);
            }

            @Override
            public int syncSharedMemory(SharedMemory sharedMemory) throws RemoteException {
                return call(4, data -> writeSharedMemory(data, sharedMemory), null);
            }

            @Override
            public int getEntry(Entry entry, String key, byte valueType) throws RemoteException {
                // The caller's entry receives the reply data, after the result, through
                // readFromParcel. A caller must therefore pass a non-null Entry.
                return call(5, data -> {
                    data.writeString(key);
                    data.writeByte(valueType);
                }, entry::readFromParcel);
            }

            @Override
            public int getEntries(EntryList entries, String keyPrefix) throws RemoteException {
                // Same out-parameter pattern as getEntry. Only the prefix travels out, and the
                // caller's EntryList is filled from the reply.
                return call(6, data -> data.writeString(keyPrefix), entries::readFromParcel);
            }

            @Override
            public int deleteKey(String key) throws RemoteException {
                return call(7, data -> data.writeString(key), null);
            }

            @Override
            public int deleteKeys(List<String> keys) throws RemoteException {
                return call(8, data -> data.writeStringList(keys), null);
            }

            @Override
            public int putKeys(List<String> localLabels, List<String> remoteSupportLabels) throws RemoteException {
                return call(9, data -> {
                    data.writeStringList(localLabels);
                    data.writeStringList(remoteSupportLabels);
                }, null);
            }

            @Override
            public int removeKeys(List<String> deviceIds, int syncMode) throws RemoteException {
                return call(10, data -> {
                    data.writeStringList(deviceIds);
                    data.writeInt(syncMode);
                }, null);
            }

            @Override
            public int registerListenerByType(int subscribeType, IKvStoreObserverBinder observer)
                throws RemoteException {
                return call(11, data -> {
                    data.writeInt(subscribeType);
                    // A null observer is sent as a null binder rather than dereferenced, so
                    // passing null does not throw on the client side.
                    data.writeStrongBinder(observer == null ? null : observer.asBinder());
                }, null);
            }

            @Override
            public int unregisterListener(IKvStoreObserverBinder observer) throws RemoteException {
                return call(12, data -> data.writeStrongBinder(observer == null ? null : observer.asBinder()), null);
            }
        }
    }
}
