/*
 * Defines four calls that report finished requests, ask to run a request, check one API call of a
 * package and read a package's process priority, plus the binder classes that carry them. The
 * Proxy writes the token and the arguments in declaration order, sends the code and reads an int
 * or boolean result. The Stub's onTransact reads the same order and writes the result after the
 * no-exception header. A Bundle argument travels behind a 1/0 presence marker, and a boolean
 * travels as an int.
 */
package com.huawei.hiai.pdk.health;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IHealthCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IHealthCore extends IInterface {
    /**
     * The int result is passed back unchanged, and its meaning is defined by the implementation.
     */
    int reportCompleted(int requestId, String packageName, Bundle info) throws RemoteException;

    /**
     * Same wire layout as reportCompleted: the int id, the package name, then a Bundle that may be
     * null.
     */
    int requestRunning(int requestId, String packageName, Bundle resourceInfo) throws RemoteException;

    /**
     * The boolean is sent as an int: 1 for true, 0 for false.
     */
    boolean call(String packageName, String apiName) throws RemoteException;

    int getProcessPriority(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IHealthCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.health.IHealthCore";

        /**
         * The four codes are consecutive offsets from FIRST_CALL_TRANSACTION and must match on
         * both sides.
         */
        static final int TRANSACTION_reportCompleted_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_requestRunning_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_call_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getProcessPriority_4 = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so an in-process asInterface returns it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHealthCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get this Stub. Others get a Proxy around the binder.
            return iin instanceof IHealthCore ? (IHealthCore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handles the descriptor query before any token check, since that request carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_reportCompleted_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the order the Proxy writes them: int, string, then
                    // marker and Bundle. Changing one side alone misreads every later field.
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    // A 0 marker yields a null Bundle, so reportCompleted must handle a null info.
                    Bundle arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int result = reportCompleted(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_requestRunning_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    // Like reportCompleted, resourceInfo may arrive as null.
                    Bundle arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int result = requestRunning(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_call_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    boolean result = call(arg0, arg1);
                    reply.writeNoException();
                    // The Proxy treats any nonzero value as true, so only 0 means false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProcessPriority_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    // A null packageName written by the Proxy is read back here as null.
                    int result = getProcessPriority(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHealthCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int reportCompleted(int requestId, String packageName, Bundle info) throws RemoteException {
                // The parcels come from a pool and are recycled in finally, even when the call
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeString(packageName);
                    // The marker comes before the Bundle so the Stub can tell null from present.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_reportCompleted_1, data, reply, 0);
                    reply.readException();
                    // Read only after readException has consumed the header. If the service threw,
                    // this line is never reached.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int requestRunning(int requestId, String packageName, Bundle resourceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeString(packageName);
                    if (resourceInfo != null) {
                        data.writeInt(1);
                        resourceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_requestRunning_2, data, reply, 0);
                    reply.readException();
                    // Returns the int exactly as the Stub wrote it.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean call(String packageName, String apiName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(apiName);
                    remote.transact(TRANSACTION_call_3, data, reply, 0);
                    reply.readException();
                    // Decodes the 1/0 int written by the Stub.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProcessPriority(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_getProcessPriority_4, data, reply, 0);
                    reply.readException();
                    // The priority int is returned unchanged.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
