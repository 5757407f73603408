/*
 * Delivers the outcome of a model load back over Binder. The sending side holds a Proxy and calls
 * onResult with an overall result code plus one ModelLoadResult per entry. The receiving Stub
 * subclass gets the call in onTransact and runs its own onResult. asInterface returns the local
 * object for an in-process binder and a Proxy otherwise. Both ends must use the same descriptor,
 * transaction code and value order: the int first, then the typed list.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract ILoadModelCallback, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface ILoadModelCallback extends IInterface {
    void onResult(int resultCode, List<ModelLoadResult> modelLoadResults) throws RemoteException;

    abstract class Stub extends Binder implements ILoadModelCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback";

        /**
         * There is only one method, so its code is FIRST_CALL_TRANSACTION + 0. Any added method
         * must take a code after this one to keep existing peers working.
         */
        static final int TRANSACTION_onResult_1 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoadModelCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ILoadModelCallback ? (ILoadModelCallback) iin : new Proxy(obj);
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
                case TRANSACTION_onResult_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // The list is read after the int because the Proxy writes resultCode first. A
                    // null list from the caller arrives as null, not as an empty list.
                    List<ModelLoadResult> arg1 = data.createTypedArrayList(ModelLoadResult.CREATOR);
                    onResult(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILoadModelCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int resultCode, List<ModelLoadResult> modelLoadResults) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeTypedList(modelLoadResults);
                    remote.transact(TRANSACTION_onResult_1, data, reply, 0);
                    // transact is called with flags 0, not one-way, so the sending thread blocks
                    // until the receiver's onResult has returned.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
