/*
 * Defines a read-only label query over Binder with six getters: five return a single label string
 * and one returns all of them as a DPluginLabelInfo. A service extends Stub and implements the
 * getters. A client calls Stub.asInterface on the binder it received and gets either that same
 * object, when it is in the same process, or a Proxy. Each Proxy method writes the interface token
 * and makes a blocking transact with its fixed code. Stub.onTransact checks the token, dispatches
 * by code, and writes a no-exception marker followed by the result.
 */
package com.huawei.hiai.pdk.pluginlabel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IPluginLabel, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IPluginLabel extends IInterface {
    String getCameraLabel() throws RemoteException;

    String getComputationalResourceLabel() throws RemoteException;

    String getDistanceLabel() throws RemoteException;

    DPluginLabelInfo getPluginLabelInfo() throws RemoteException;

    String getRegionLabel() throws RemoteException;

    String getXpuLabel() throws RemoteException;

    abstract class Stub extends Binder implements IPluginLabel {
        /**
         * Interface token: attachInterface registers it, queryLocalInterface looks it up, every
         * request starts with it and enforceInterface checks it, so client and service must carry
         * the identical string.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginlabel.IPluginLabel";

        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration
         * order; both sides must use the same numbering, so reordering or inserting a method
         * changes every later code.
         */
        static final int TRANSACTION_getCameraLabel_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getComputationalResourceLabel_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDistanceLabel_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPluginLabelInfo_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getRegionLabel_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getXpuLabel_6 = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface in the same
            // process return it directly instead of wrapping it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginLabel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local binder yields the Stub itself, so calls skip parceling; a remote binder, or
            // one registered under another descriptor, is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPluginLabel ? (IPluginLabel) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered before the switch with the descriptor alone,
            // letting callers discover which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getCameraLabel_1: {
                    // enforceInterface throws if the request does not begin with this descriptor,
                    // so a mismatched caller gets an exception rather than a misread reply.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCameraLabel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getComputationalResourceLabel_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getComputationalResourceLabel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDistanceLabel_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDistanceLabel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginLabelInfo_4: {
                    data.enforceInterface(DESCRIPTOR);
                    DPluginLabelInfo result = getPluginLabelInfo();
                    reply.writeNoException();
                    // The object travels behind a presence flag: 1 followed by its five strings,
                    // or 0 alone when the service returned null; the Proxy reads the flag first.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getRegionLabel_5: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getRegionLabel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getXpuLabel_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getXpuLabel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling instead of being answered
                    // here.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPluginLabel {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so passing a Proxy back
                // across Binder sends the original reference.
                return remote;
            }

            @Override
            public String getCameraLabel() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws; the result is read before that happens.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCameraLabel_1, data, reply, 0);
                    // readException rethrows an exception the service wrote in place of
                    // writeNoException; the string is read only after it succeeds.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getComputationalResourceLabel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getComputationalResourceLabel_2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDistanceLabel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDistanceLabel_3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DPluginLabelInfo getPluginLabelInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPluginLabelInfo_4, data, reply, 0);
                    reply.readException();
                    // Mirrors the presence flag: 0 gives null, otherwise the five strings are
                    // rebuilt through CREATOR in the same field order they were written.
                    return reply.readInt() != 0 ? DPluginLabelInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getRegionLabel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRegionLabel_5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getXpuLabel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getXpuLabel_6, data, reply, 0);
                    reply.readException();
                    // Same blocking request-reply pattern as the other getters; the reply carries
                    // one string, which may be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
