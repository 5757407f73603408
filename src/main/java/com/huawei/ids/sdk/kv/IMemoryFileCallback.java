/*
 * Defines a binder callback with one method, onResult(), which takes no arguments and signals that
 * a write to shared memory has finished. Stub receives calls: onTransact checks the interface
 * token and invokes onResult. Proxy sends them: it writes only the token, transacts, and rethrows
 * any exception from the reply. asInterface returns the local object for a binder in this process
 * and a Proxy otherwise. A once-settable default implementation takes the call when a transaction
 * reports failure.
 */
package com.huawei.ids.sdk.kv;

import android.os.RemoteException;

/**
 * IMem call back
 */
public interface IMemoryFileCallback extends android.os.IInterface {
    /**
     * Default implementation for {@link IMemoryFileCallback}.
     */
    class Default implements IMemoryFileCallback {
        /**
         * Ignores the signal. It is a placeholder implementation with no binder.
         */
        public void onResult() throws RemoteException {
        }

        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMemoryFileCallback {
        private static final java.lang.String DESCRIPTOR = "com.huawei.ids.sdk.kv.IMemoryFileCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor is what lets asInterface return this object directly within
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMemoryFileCallback interface,
         * generating a proxy if needed.
         */
        public static IMemoryFileCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A match on the descriptor and type means the binder is local. Any other binder is
            // remote and gets a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMemoryFileCallback))) {
                return ((IMemoryFileCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static IMemoryFileCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Succeeds only the first time and only with a non-null impl. Otherwise it returns false
         * and keeps the earlier default.
         */
        public static boolean setDefaultImpl(IMemoryFileCallback impl) {
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // No payload follows the token, so after this check the only step is to invoke
                    // the callback.
                    data.enforceInterface(descriptor);
                    this.onResult();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this stub does not know go to the Binder base class.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMemoryFileCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult() throws RemoteException {
                android.os.Parcel request = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    // The request holds just the interface token. Flags 0 wait for the reply.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onResult, request, reply, 0);
                    // If the transaction fails and a default exists, the default is notified
                    // locally and the reply is skipped.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onResult();
                        return;
                    }
                    // Surfaces on this side any exception raised by the receiver.
                    reply.readException();
                } finally {
                    // Returns both pooled parcels on every path, including when an exception is
                    // thrown.
                    reply.recycle();
                    request.recycle();
                }
            }

            public static IMemoryFileCallback sDefaultImpl;
        }

        /**
         * Must match on sender and receiver. It is the first user transaction code.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION);
    }

    /**
     * Write to the shared memory succeeded
     */
    void onResult() throws android.os.RemoteException;
}
