/*
 * Binder contract for one app's KV manager, through which a client opens, deletes or looks up a
 * store by id. Stub.asInterface gives either the local object or a Proxy. Each Proxy method writes
 * the descriptor token and its arguments, sends one synchronous transaction with code 1 to 3, and
 * reads back a status and then a result. Stub.onTransact reads the same fields in the same order
 * and calls the implementation. getKvStore passes a binder back, which the Proxy wraps as a
 * KvStore.
 */
package sdk.distributed.data.client.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.Options;

import distdata.kv.client.core.ipc.KvStore;

/**
 * Binder contract of one app's KV manager in the distributed data service (the binder that call
 * 100 of the service returns). The int results are KvStoreErrorCode values.
 */
public interface KvManagerService extends IInterface {
    KvStore getKvStore(Options options, String storeId) throws RemoteException;

    int removeStore(String storeId) throws RemoteException;

    int hasStore(String storeId) throws RemoteException;

    abstract class Stub extends Binder implements KvManagerService {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.IKvManager";
        /**
         * These codes must match on both ends, since the Stub routes by number alone. Any other
         * code falls through to Binder.onTransact.
         */
        static final int TRANSACTION_getKvStore = 1;
        static final int TRANSACTION_removeStore = 2;
        static final int TRANSACTION_hasStore = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static KvManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof KvManagerService ? (KvManagerService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getKvStore:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether Options follows: 0 means null, and anything else
                    // means a parcelled Options, matching what the Proxy writes. The store id is
                    // read after it, so neither side can change this order on its own.
                    Options options = data.readInt() != 0 ? Options.CREATOR.createFromParcel(data) : null;
                    KvStore store = getKvStore(options, data.readString());
                    reply.writeNoException();
                    // A null store goes back as a null binder, so the call still succeeds.
                    reply.writeStrongBinder(store == null ? null : store.asBinder());
                    return true;
                case TRANSACTION_removeStore:
                // removeStore and hasStore share one wire layout, a store id in and one int out.
                // One branch therefore serves both and picks the method by code.
                case TRANSACTION_hasStore:
                    data.enforceInterface(DESCRIPTOR);
                    String storeId = data.readString();
                    int result = code == TRANSACTION_removeStore ? removeStore(storeId) : hasStore(storeId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements KvManagerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public KvStore getKvStore(Options options, String storeId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The Proxy writes flag 0 for null, or 1 followed by the parcelled Options, so
                    // the Stub knows whether to read one.
                    if (options == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    }
                    data.writeString(storeId);
                    remote.transact(TRANSACTION_getKvStore, data, reply, 0);
                    reply.readException();
                    // readException rethrows any exception the serving side wrote in place of
                    // writeNoException. Only after that check is the returned binder read and
                    // wrapped.
                    return KvStore.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int removeStore(String storeId) throws RemoteException {
                return callWithStoreId(TRANSACTION_removeStore, storeId);
            }

            @Override
            public int hasStore(String storeId) throws RemoteException {
                return callWithStoreId(TRANSACTION_hasStore, storeId);
            }

            /**
             * Shared request path for codes 2 and 3: token, store id, synchronous transact, status
             * check, then the int result. The parcels are recycled whatever happens.
             */
            private int callWithStoreId(int code, String storeId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(storeId);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
