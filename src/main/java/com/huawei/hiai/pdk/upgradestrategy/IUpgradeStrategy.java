/*
 * Defines the Binder contract a client uses to ask for update checks and updates, either of an app
 * named by package or of the engine's own app. The two check calls carry an IUpgradeIndicator
 * binder, and the result is delivered through its onCheckResult rather than in the reply parcel.
 * The serving side extends Stub, which dispatches in onTransact by transaction code. Proxy, which
 * asInterface returns for a remote binder, writes each call's arguments in exactly the order Stub
 * reads them. The descriptor and the four codes must match on both ends.
 */
package com.huawei.hiai.pdk.upgradestrategy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract IUpgradeStrategy, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IUpgradeStrategy extends IInterface {
    void checkAppUpdate(IUpgradeIndicator upgradeIndicator, String packageName) throws RemoteException;

    void checkHiAiAppUpdate(IUpgradeIndicator upgradeIndicator) throws RemoteException;

    void updateApp(int updateType, String packageName) throws RemoteException;

    void updateHiAiApp() throws RemoteException;

    abstract class Stub extends Binder implements IUpgradeStrategy {
        /**
         * Written first into every Proxy parcel and checked by enforceInterface in each case, so a
         * parcel meant for another interface is refused.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.upgradestrategy.IUpgradeStrategy";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order (+0, +1, +2, +3).
         * Renumbering or reordering them breaks any peer built with the old values.
         */
        static final int TRANSACTION_checkAppUpdate_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_checkHiAiAppUpdate_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateApp_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateHiAiApp_4 = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpgradeStrategy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In-process callers get the Stub itself and skip parcels; anything else is wrapped in
            // a Proxy.
            return iin instanceof IUpgradeStrategy ? (IUpgradeStrategy) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch, so it needs no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_checkAppUpdate_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder becomes an IUpgradeIndicator again. Across processes
                    // this is an IUpgradeIndicator Proxy whose calls travel back to the client,
                    // and a null binder gives null.
                    IUpgradeIndicator arg0 = IUpgradeIndicator.Stub.asInterface(data.readStrongBinder());
                    // Read after the binder because the Proxy writes the binder first and the
                    // package name second.
                    String arg1 = data.readString();
                    checkAppUpdate(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkHiAiAppUpdate_2: {
                    data.enforceInterface(DESCRIPTOR);
                    IUpgradeIndicator arg0 = IUpgradeIndicator.Stub.asInterface(data.readStrongBinder());
                    checkHiAiAppUpdate(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateApp_3: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int comes before the String, matching the order updateApp's Proxy writes
                    // them.
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    updateApp(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateHiAiApp_4: {
                    data.enforceInterface(DESCRIPTOR);
                    // This call has no arguments; the parcel holds only the interface token.
                    updateHiAiApp();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpgradeStrategy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkAppUpdate(IUpgradeIndicator upgradeIndicator, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null indicator is sent as a null binder, which the Stub side turns back
                    // into null.
                    data.writeStrongBinder(upgradeIndicator != null ? upgradeIndicator.asBinder() : null);
                    data.writeString(packageName);
                    // Flags 0 block until the serving method returns. The check result itself
                    // comes through the indicator, not this reply.
                    remote.transact(TRANSACTION_checkAppUpdate_1, data, reply, 0);
                    // Rethrows an exception the serving side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so a RemoteException from transact doesn't
                    // leak them.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkHiAiAppUpdate(IUpgradeIndicator upgradeIndicator) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(upgradeIndicator != null ? upgradeIndicator.asBinder() : null);
                    remote.transact(TRANSACTION_checkHiAiAppUpdate_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateApp(int updateType, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order onTransact reads them: type first, then package name.
                    data.writeInt(updateType);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_updateApp_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateHiAiApp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token travels, but the reply still carries the exception status
                    // read on the next line.
                    remote.transact(TRANSACTION_updateHiAiApp_4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
