/*
 * Carries one onRecordChanged notification between processes over Binder. A caller holding a Proxy
 * flattens the CallbackBean into a Parcel and sends it as a transaction. The receiving Stub's
 * onTransact rebuilds the bean and runs the implementer's onRecordChanged. asInterface returns the
 * local object when the binder is in the same process and wraps a remote binder in a Proxy
 * otherwise. Both ends must agree on DESCRIPTOR, the transaction code and the order of values in
 * the Parcel.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IRecordObserverCallback, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IRecordObserverCallback extends IInterface {
    void onRecordChanged(CallbackBean callbackBean) throws RemoteException;

    abstract class Stub extends Binder implements IRecordObserverCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IRecordObserverCallback";

        /**
         * The Proxy sends this code and onTransact switches on it, so any renumbering must change
         * both at once.
         */
        static final int TRANSACTION_onRecordChanged_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecordObserverCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns the attached Stub only inside the process that built it.
            // Elsewhere it yields null and the binder is wrapped, so a same-process call never
            // parcels its argument.
            return iin instanceof IRecordObserverCallback ? (IRecordObserverCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onRecordChanged_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence: 0 means the caller passed null, and any other
                    // value means a CallbackBean follows. This mirrors the 1/0 that the Proxy
                    // writes.
                    CallbackBean arg0 = data.readInt() != 0 ? CallbackBean.CREATOR.createFromParcel(data) : null;
                    onRecordChanged(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRecordObserverCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRecordChanged(CallbackBean callbackBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (callbackBean != null) {
                        data.writeInt(1);
                        callbackBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onRecordChanged_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
