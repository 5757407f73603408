/*
 * Defines a one-method binder callback that carries an integer error code and a URL string from
 * one process to another. Stub is the receiving side: onTransact checks the interface token, reads
 * the int and then the string, and calls onGrsResult. Proxy is the sending side: it writes the
 * same token and the same two values in the same order, then calls transact. Both sides must agree
 * on DESCRIPTOR and the transaction code, and the read order in onTransact must match the write
 * order in Proxy.
 */
package com.huawei.hiai.pdk.cloudstrategy.grs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IGrsCallback, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IGrsCallback extends IInterface {
    void onGrsResult(int errorCode, String url) throws RemoteException;

    abstract class Stub extends Binder implements IGrsCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback";

        static final int TRANSACTION_onGrsResult_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGrsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Returns the local object when the binder lives in this process, so calls skip
            // parcelling. Otherwise every call here wraps the remote binder in a new Proxy.
            return iin instanceof IGrsCallback ? (IGrsCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query before the switch, so it is served without an interface
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onGrsResult_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    onGrsResult(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGrsCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGrsResult(int errorCode, String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(url);
                    // Flags 0 makes the call synchronous, so this blocks until the receiver
                    // returns. readException then rethrows any exception the receiver wrote into
                    // the reply.
                    remote.transact(TRANSACTION_onGrsResult_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
