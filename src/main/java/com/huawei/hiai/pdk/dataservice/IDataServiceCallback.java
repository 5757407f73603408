/*
 * Defines a binder callback that delivers one string result from one process to another. A caller
 * turns an IBinder into this interface with Stub.asInterface. Across processes that yields a
 * Proxy, which parcels the interface token and the string and sends them under
 * TRANSACTION_onResult. A Stub subclass in the receiving process unpacks them in onTransact and
 * runs its own onResult. If the remote side does not handle the transaction, Proxy hands the
 * string to a process-wide fallback that setDefaultImpl sets once.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.RemoteException;

/**
 * IDateService Call Back
 */
public interface IDataServiceCallback extends android.os.IInterface {
    /**
     * Default implementation for {@link IDataServiceCallback}.
     */
    class Default implements IDataServiceCallback {
        /**
         * Ignores every result, and asBinder returns null, so this object has no binder of its
         * own.
         */
        public void onResult(String data) throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side of the binder interface: onTransact unpacks incoming calls and invokes
     * onResult.
     */
    abstract class Stub extends android.os.Binder implements IDataServiceCallback {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDataServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IDataServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder returns the local object, so calls skip parcel
            // marshalling. Otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDataServiceCallback))) {
                return ((IDataServiceCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Returns the fallback that setDefaultImpl set, or null until one is set. The value is a
         * static field of Proxy, so every proxy in the process shares it.
         */
        public static IDataServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The default implementation can be set only once, and only to a non-null value. Every
         * later call returns false.
         */
        public static boolean setDefaultImpl(IDataServiceCallback impl) {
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
                // Answered without enforceInterface, so a descriptor query needs no token in the
                // data parcel.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_onResult: {
                    // Checks the interface token that Proxy writes with the same DESCRIPTOR, then
                    // reads the single string argument.
                    data.enforceInterface(descriptor);
                    java.lang.String result;
                    result = data.readString();
                    this.onResult(result);
                    reply.writeNoException();
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDataServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same DESCRIPTOR that onResult writes as the interface token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(String data) throws RemoteException {
                android.os.Parcel request = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(data);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onResult, request, reply, 0);
                    // transact returns false when the remote did not handle the code. In that case
                    // the default implementation, if one is set, gets the call instead.
                    if (!status && (getDefaultImpl() != null)) {
                        // The fallback receives the original string, and the reply parcel is not
                        // read, so no remote exception is rethrown on this path.
                        getDefaultImpl().onResult(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Shared by all proxies in the process: setDefaultImpl writes it, and getDefaultImpl
             * and onResult read it.
             */
            public static IDataServiceCallback sDefaultImpl;
        }

        /**
         * The only transaction code. Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Must be identical on both sides of the binder, or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice.IDataServiceCallback";
    }

    /**
     * Invoke Successfully
     */
    void onResult(String data) throws android.os.RemoteException;
}
