/*
 * Binder contract that a store service uses to report data changes to a client observer. The
 * service side calls one of four methods on a Proxy, and Proxy encodes the call as transaction
 * code 1 to 4. Each parcel holds the interface token, an optional key string, a 0/1 presence flag
 * and the parcelable payload. abstractStub.onTransact reads the same layout, calls the matching
 * method, and replies with no exception followed by the method's int status. A change arrives
 * either as a ChangeNotification parcel or as a SharedMemory region, each with or without a key.
 */
package galnorix.galnorix.galnorix.hiaia.hiaia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;

public interface IKvStoreObserverBinder extends IInterface {
    /**
     * Proxy writes this token first in every call, and the stub enforces it for codes 1 to 4; if
     * the two strings differ, enforceInterface throws.
     */
    String DESCRIPTOR = "com.huawei.distributed.data.callback.IKvStoreObserverBinder";

    /**
     * Each callback's int status travels back in the reply parcel, where the stub writes it after
     * writeNoException.
     */
    int onChangeWithKey(String key, ChangeNotification changeNotification) throws RemoteException;

    int onChangeSharedMemoryWithKey(String key, SharedMemory sharedMemory) throws RemoteException;

    int onChange(ChangeNotification changeNotification) throws RemoteException;

    int onChangeSharedMemory(SharedMemory sharedMemory) throws RemoteException;

    /**
     * attachInterface registers this object under DESCRIPTOR, which lets asInterface return the
     * object itself inside the same process instead of wrapping it in a Proxy.
     */
    abstract class abstractStub extends Binder implements IKvStoreObserverBinder {
        public abstractStub() {
            attachInterface(this, "com.huawei.distributed.data.callback.IKvStoreObserverBinder");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // These stay null when the presence flag reads 0, so the callback receives null in
            // that case.
            ChangeNotification changeNotification = null;
            SharedMemory sharedMemory = null;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            // 1598968902 is the interface descriptor query
                            if (i != 1598968902) {
                                return super.onTransact(i, parcel, parcel2, i2);
                            }
                            parcel2.writeString("com.huawei.distributed.data.callback.IKvStoreObserverBinder");
                            return true;
                        }
                        parcel.enforceInterface("com.huawei.distributed.data.callback.IKvStoreObserverBinder");
                        if (parcel.readInt() != 0) {
                            sharedMemory = SharedMemory.CREATOR.createFromParcel(parcel);
                        }
                        int onChangeSharedMemory = onChangeSharedMemory(sharedMemory);
                        parcel2.writeNoException();
                        parcel2.writeInt(onChangeSharedMemory);
                        return true;
                    }
                    parcel.enforceInterface("com.huawei.distributed.data.callback.IKvStoreObserverBinder");
                    if (parcel.readInt() != 0) {
                        changeNotification = ChangeNotification.CREATOR.createFromParcel(parcel);
                    }
                    int onChange = onChange(changeNotification);
                    parcel2.writeNoException();
                    parcel2.writeInt(onChange);
                    return true;
                }
                parcel.enforceInterface("com.huawei.distributed.data.callback.IKvStoreObserverBinder");
                // The key is read before the presence flag, matching the order Proxy.call writes
                // when withKey is true; reading them in the other order would misread the parcel.
                String readString = parcel.readString();
                if (parcel.readInt() != 0) {
                    sharedMemory = SharedMemory.CREATOR.createFromParcel(parcel);
                }
                int onChangeSharedMemoryWithKey = onChangeSharedMemoryWithKey(readString, sharedMemory);
                parcel2.writeNoException();
                parcel2.writeInt(onChangeSharedMemoryWithKey);
                return true;
            }
            parcel.enforceInterface("com.huawei.distributed.data.callback.IKvStoreObserverBinder");
            String readString2 = parcel.readString();
            if (parcel.readInt() != 0) {
                changeNotification = ChangeNotification.CREATOR.createFromParcel(parcel);
            }
            int onChangeWithKey = onChangeWithKey(readString2, changeNotification);
            parcel2.writeNoException();
            parcel2.writeInt(onChangeWithKey);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The service side's view of an observer it was handed: the local stub itself, or a
         * proxy that sends each callback with the codes onTransact reads.
         */
        public static IKvStoreObserverBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IKvStoreObserverBinder ? (IKvStoreObserverBinder) iin : new Proxy(obj);
        }
    }

    /**
     * Each method encodes its arguments through call, and transact with flags 0 blocks until the
     * other side replies with a status.
     */
    class Proxy implements IKvStoreObserverBinder {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * The shared encoder for all four methods. The key is written only when withKey is set, so
         * codes 1 and 2 carry it and codes 3 and 4 do not. A null payload writes flag 0 and
         * nothing more. readException rethrows an exception reported by the stub before the status
         * int is read, and the finally block recycles both parcels on every path.
         */
        private int call(int code, String key, boolean withKey, android.os.Parcelable payload) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (withKey) {
                    data.writeString(key);
                }
                data.writeInt(payload == null ? 0 : 1);
                if (payload != null) {
                    payload.writeToParcel(data, 0);
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int onChangeWithKey(String key, ChangeNotification changeNotification) throws RemoteException {
            return call(1, key, true, changeNotification);
        }

        @Override
        public int onChangeSharedMemoryWithKey(String key, SharedMemory sharedMemory) throws RemoteException {
            return call(2, key, true, sharedMemory);
        }

        @Override
        public int onChange(ChangeNotification changeNotification) throws RemoteException {
            return call(3, null, false, changeNotification);
        }

        @Override
        public int onChangeSharedMemory(SharedMemory sharedMemory) throws RemoteException {
            return call(4, null, false, sharedMemory);
        }
    }
}
