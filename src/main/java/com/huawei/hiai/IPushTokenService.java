/*
 * Defines a one-method binder interface that returns a string token. When the binder lives in this
 * process, asInterface returns the serving object itself. Otherwise it returns a Proxy that
 * marshals the call, and Stub.onTransact unpacks the call on the serving side and calls
 * getPushToken3.
 */
package com.huawei.hiai;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IPushTokenService, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IPushTokenService extends IInterface {
    String getPushToken3() throws RemoteException;

    abstract class Stub extends Binder implements IPushTokenService {
        /**
         * This interface token is written first by the Proxy and checked by enforceInterface, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.IPushTokenService";

        /**
         * This is the single transaction code, and the Stub and the Proxy must agree on it.
         */
        static final int TRANSACTION_getPushToken3_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushTokenService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds the object only when it was attached in this process under
            // DESCRIPTOR; any other binder is wrapped in a Proxy.
            return iin instanceof IPushTokenService ? (IPushTokenService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Descriptor queries are answered before any token check because they carry no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getPushToken3_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPushToken3();
                    // The no-exception header goes before the string, so the Proxy's readException
                    // consumes it and readString then gets the token.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPushTokenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getPushToken3() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPushToken3_1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both pooled parcels are recycled in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
