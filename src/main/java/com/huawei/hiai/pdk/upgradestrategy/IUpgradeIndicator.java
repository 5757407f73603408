/*
 * Defines a Binder callback through which a remote side reports a check result as an int code. The
 * receiving side extends Stub, and onTransact unpacks the code and calls onCheckResult.
 * asInterface turns a received IBinder into either the local Stub or a Proxy that packs the call
 * into a parcel. Both ends must agree on the descriptor and the transaction code.
 */
package com.huawei.hiai.pdk.upgradestrategy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IUpgradeIndicator, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IUpgradeIndicator extends IInterface {
    void onCheckResult(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements IUpgradeIndicator {
        /**
         * Must match on both ends: the Proxy writes it with writeInterfaceToken, and
         * enforceInterface rejects a parcel that carries a different token.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.upgradestrategy.IUpgradeIndicator";

        /**
         * This is the only call code. A peer built with a different number would fall through to
         * super.onTransact.
         */
        static final int TRANSACTION_onCheckResult_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpgradeIndicator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder returns the Stub itself, so calls go direct without
            // parcels. Otherwise a Proxy wraps the remote binder.
            return iin instanceof IUpgradeIndicator ? (IUpgradeIndicator) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered before the
            // switch and needs no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onCheckResult_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    onCheckResult(arg0);
                    // This status is what the Proxy's readException consumes after transact
                    // returns.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpgradeIndicator {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCheckResult(int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int follows the token, which is the order onTransact reads them in.
                    data.writeInt(resultCode);
                    // Flags 0 make this a blocking call that waits for the reply parcel.
                    remote.transact(TRANSACTION_onCheckResult_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
