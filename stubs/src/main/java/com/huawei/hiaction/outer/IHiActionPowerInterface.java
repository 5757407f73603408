/*
 * Stand-in for the AIDL contract of the HiAction app's power service (another app): subscribe to
 * and unsubscribe from its car power events.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHiActionPowerInterface extends IInterface {
    String DESCRIPTOR = "com.huawei.hiaction.outer.IHiActionPowerInterface";

    void subscribe(int flag) throws RemoteException;

    void unsubscribe() throws RemoteException;

    abstract class Stub extends Binder implements IHiActionPowerInterface {
        static final int TRANSACTION_subscribe = 1;
        static final int TRANSACTION_unsubscribe = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHiActionPowerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IHiActionPowerInterface ? (IHiActionPowerInterface) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_subscribe:
                    data.enforceInterface(DESCRIPTOR);
                    subscribe(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unsubscribe:
                    data.enforceInterface(DESCRIPTOR);
                    unsubscribe();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHiActionPowerInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void subscribe(int flag) throws RemoteException {
                call(TRANSACTION_subscribe, flag);
            }

            @Override
            public void unsubscribe() throws RemoteException {
                call(TRANSACTION_unsubscribe, null);
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
