/*
 * Defines a two-method binder callback that reports progress as an int and then a result code with
 * a list of ResPackageGetResult, and supplies both ends of the call. The receiver subclasses Stub
 * and implements onProgress and onResult; asInterface gives a sender either that local object or a
 * Proxy that packs the arguments into a Parcel and transacts. Stub.onTransact unpacks them in the
 * same order and dispatches by transaction code, so Proxy and Stub must agree on the descriptor,
 * the codes and the argument order.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract IGetResPackageCallback, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IGetResPackageCallback extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onResult(int resultCode, List<ResPackageGetResult> resPackageGetResults) throws RemoteException;

    abstract class Stub extends Binder implements IGetResPackageCallback {
        /**
         * Written as the interface token at the start of every Proxy call and checked by
         * enforceInterface on receipt, so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.respackage.IGetResPackageCallback";

        /**
         * onTransact matches incoming calls against these codes, so a peer that numbers the
         * methods differently would reach the wrong method or the default branch.
         */
        static final int TRANSACTION_onProgress_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onResult_2 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGetResPackageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned as is and its methods run as plain Java calls; otherwise
            // every call goes through Proxy and the binder.
            return iin instanceof IGetResPackageCallback ? (IGetResPackageCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any method code is looked at.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onProgress_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    onProgress(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // A list that the sender passed as null arrives as null, so onResult
                    // implementations must accept a null list.
                    List<ResPackageGetResult> arg1 = data.createTypedArrayList(ResPackageGetResult.CREATOR);
                    onResult(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes other than the two above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetResPackageCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    // Flag 0 makes this a two-way call: the sender blocks until the receiver's
                    // onTransact returns and the reply is filled.
                    remote.transact(TRANSACTION_onProgress_1, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; after a normal
                    // return it only consumes the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int resultCode, List<ResPackageGetResult> resPackageGetResults) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeTypedList(resPackageGetResults);
                    remote.transact(TRANSACTION_onResult_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
