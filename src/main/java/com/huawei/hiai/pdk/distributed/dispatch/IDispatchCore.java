/*
 * Declares three queries for terminal ids and local terminal resources, plus the binder classes
 * that carry them between processes. A client passes an IBinder to Stub.asInterface and gets back
 * either the local object or a Proxy. The Proxy writes an interface token and the arguments, sends
 * a transaction code and reads the reply. A service extends Stub, whose onTransact checks the
 * token, unpacks the arguments in the same order, calls the implementation and writes the result.
 * The Proxy and onTransact must agree on the codes and on the field layout of every call.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract IDispatchCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IDispatchCore extends IInterface {
    /**
     * The filter list is sent as a string list. A null Bundle from the service arrives as null,
     * because a 0 marker precedes the reply.
     */
    Bundle getLocalTerminalResource(List<String> filterStrs) throws RemoteException;

    List<String> getRemoteTerminalId() throws RemoteException;

    String getLocalTerminalId() throws RemoteException;

    abstract class Stub extends Binder implements IDispatchCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.dispatch.IDispatchCore";

        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION. Renumbering one breaks any peer that
         * was built with the old numbers.
         */
        static final int TRANSACTION_getLocalTerminalResource_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getRemoteTerminalId_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLocalTerminalId_3 = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDispatchCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In-process callers get the Stub itself and make plain method calls. Callers in other
            // processes get a Proxy that wraps the remote binder.
            return iin instanceof IDispatchCore ? (IDispatchCore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query before the switch and without a token check, because this
            // request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getLocalTerminalResource_1: {
                    // Checks the token written by writeInterfaceToken, so a parcel meant for
                    // another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> arg0 = data.createStringArrayList();
                    Bundle result = getLocalTerminalResource(arg0);
                    reply.writeNoException();
                    // The leading 1 or 0 tells the Proxy whether a Bundle follows, and the Proxy
                    // reads this marker before it reads the Bundle.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getRemoteTerminalId_2: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getRemoteTerminalId();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getLocalTerminalId_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getLocalTerminalId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDispatchCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getLocalTerminalResource(List<String> filterStrs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(filterStrs);
                    remote.transact(TRANSACTION_getLocalTerminalResource_1, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply. Otherwise it
                    // consumes the no-exception header so that the result is read next.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getRemoteTerminalId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRemoteTerminalId_2, data, reply, 0);
                    reply.readException();
                    // Returns null if the service returned a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLocalTerminalId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLocalTerminalId_3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
