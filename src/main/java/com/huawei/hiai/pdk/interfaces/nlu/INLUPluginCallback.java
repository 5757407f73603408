/*
 * Carries one string result across a Binder connection in the usual Android interface shape: Stub
 * is extended by the receiving object and unpacks incoming transactions, while Proxy packs the
 * same call into a Parcel for a binder that lives in another process. asInterface picks between
 * the two, and both ends must share the descriptor and the transaction code for a call to arrive.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback NLUPubServiceBinder hands to the NLU plugin; it forwards to the client's INLUCallback.
 */
public interface INLUPluginCallback extends IInterface {
    void onNluResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements INLUPluginCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.nlu.INLUPluginCallback";

        /**
         * FIRST_CALL_TRANSACTION is 1, so onNluResult travels as code 1, and both ends must use
         * the same number.
         */
        static final int TRANSACTION_onNluResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INLUPluginCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder registered in this process by the Stub constructor is returned as itself,
            // so calls skip parceling; any other binder is wrapped in a new Proxy.
            return iin instanceof INLUPluginCallback ? (INLUPluginCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onNluResult: {
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String result = data.readString();
                    this.onNluResult(result);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INLUPluginCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onNluResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    mRemote.transact(Stub.TRANSACTION_onNluResult, data, reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply; after
                    // writeNoException on that side it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
