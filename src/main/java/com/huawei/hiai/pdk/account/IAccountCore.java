/*
 * Defines a single binder call that returns an AuthAccount or null, with a Stub that a service
 * extends and a Proxy that clients get from asInterface. The Proxy writes the interface token,
 * sends the first call code and reads back a presence flag followed by the parcelled account.
 * onTransact checks the token, calls the implementation and writes the same flag-then-object
 * layout, so both halves must change together.
 */
package com.huawei.hiai.pdk.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IAccountCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IAccountCore extends IInterface {
    AuthAccount silentGetAuthAccount() throws RemoteException;

    abstract class Stub extends Binder implements IAccountCore {
        /**
         * The Proxy writes this interface token and the Stub checks it with enforceInterface. If
         * the two strings differ, the call fails before silentGetAuthAccount runs.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.account.IAccountCore";

        static final int TRANSACTION_silentGetAuthAccount_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the Stub itself when it lives in the same process.
         * Any other binder is wrapped in a Proxy that marshals every call.
         */
        public static IAccountCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IAccountCore ? (IAccountCore) iin : new Proxy(obj);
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
                case TRANSACTION_silentGetAuthAccount_1: {
                    data.enforceInterface(DESCRIPTOR);
                    AuthAccount result = silentGetAuthAccount();
                    reply.writeNoException();
                    // A leading int of 1 means an AuthAccount follows, and 0 means the
                    // implementation returned null. The Proxy reads this flag before it decides
                    // whether to call CREATOR.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAccountCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AuthAccount silentGetAuthAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_silentGetAuthAccount_1, data, reply, 0);
                    // readException rethrows any exception the service wrote in place of
                    // writeNoException, and it does so before the payload is read.
                    reply.readException();
                    return reply.readInt() != 0 ? AuthAccount.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws, and the account has already been read out of the reply by then.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
