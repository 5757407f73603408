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
    abstract class Stub extends Binder implements IUpgradeIndicator {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.upgradestrategy.IUpgradeIndicator";


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpgradeIndicator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IUpgradeIndicator ? (IUpgradeIndicator) iin : new Proxy(obj);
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
        }
    }
}
