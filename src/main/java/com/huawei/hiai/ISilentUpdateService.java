/*
 * Defines a binder call that passes three strings to a silent-update service and returns nothing.
 * Callers get either the local object or a Proxy from asInterface. The Proxy writes the interface
 * token and then the strings. Stub.onTransact checks the token, reads the strings back in the same
 * order and calls startCarSilentUpdate.
 */
package com.huawei.hiai;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract ISilentUpdateService, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface ISilentUpdateService extends IInterface {
    /**
     * All three arguments cross as nullable strings, so a string written as null arrives as null
     * through readString.
     */
    void startCarSilentUpdate(String lastState, String state, String registerPluginPackageName) throws RemoteException;

    abstract class Stub extends Binder implements ISilentUpdateService {
        private static final String DESCRIPTOR = "com.huawei.hiai.ISilentUpdateService";

        static final int TRANSACTION_startCarSilentUpdate_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISilentUpdateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one attached under a different descriptor, is
            // wrapped in a Proxy.
            return iin instanceof ISilentUpdateService ? (ISilentUpdateService) iin : new Proxy(obj);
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
                case TRANSACTION_startCarSilentUpdate_1: {
                    // This throws SecurityException when the parcel's leading token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    startCarSilentUpdate(arg0, arg1, arg2);
                    // This is a void call, so the reply holds only the no-exception header, which
                    // the Proxy's readException checks.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISilentUpdateService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startCarSilentUpdate(String lastState, String state, String registerPluginPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(lastState);
                    data.writeString(state);
                    data.writeString(registerPluginPackageName);
                    // Flags 0 makes this a two-way call, so the caller blocks until
                    // startCarSilentUpdate returns in the service.
                    remote.transact(TRANSACTION_startCarSilentUpdate_1, data, reply, 0);
                    // Rethrows an exception that the service side reported in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
