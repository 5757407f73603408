/*
 * Exposes a resource-package service over Binder: load or fetch packages with outcomes delivered
 * through callback binders, query info for a set of requests, list all packages, check whether one
 * is loaded, and delete one. Each Proxy method writes the interface token and its arguments into a
 * Parcel in a fixed order, runs a synchronous transact, rethrows any exception the service
 * recorded, then reads the return value. The Stub's onTransact reads the same values in the same
 * order, calls the implementation and writes the reply. The descriptor, the six codes and each
 * method's argument order form the contract both ends must share.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.huawei.hiai.pdk.respackage.IGetResPackageCallback;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import java.util.List;

/**
 * Binder contract IResPackageCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IResPackageCore extends IInterface {
    void loadResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String proxyPackageName, ILoadResPackageCallback callback) throws RemoteException;

    List<ResPackageInfo> queryResInfo(List<ResPackageLoadRequest> resIdList, String proxyPackageName) throws RemoteException;

    void getResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String proxyPackageName, IGetResPackageCallback callback) throws RemoteException;

    List<ResPackageLoadResult> queryAllResPackage() throws RemoteException;

    boolean queryResPackageIsLoaded(String resName, String proxyPackageName) throws RemoteException;

    boolean deleteResPackage(String resName, String proxyPackageName) throws RemoteException;

    abstract class Stub extends Binder implements IResPackageCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IResPackageCore";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, so loadResPackage is +0 and
         * deleteResPackage is +5. Inserting a method in the middle shifts every later code and
         * breaks peers that use the old numbering.
         */
        static final int TRANSACTION_loadResPackage_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_queryResInfo_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getResPackage_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_queryAllResPackage_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_queryResPackageIsLoaded_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deleteResPackage_6 = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResPackageCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // An in-process caller gets the implementation itself, and its calls run without
            // parceling. A remote binder is wrapped in a Proxy that marshals every call.
            return iin instanceof IResPackageCore ? (IResPackageCore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query; answering it lets the
            // other side confirm which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_loadResPackage_1: {
                    // enforceInterface checks the token the Proxy wrote first and throws
                    // SecurityException on a mismatch. This rejects parcels meant for another
                    // interface before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadRequest> arg0 = data.createTypedArrayList(ResPackageLoadRequest.CREATOR);
                    String arg1 = data.readString();
                    // The callback arrives as a raw binder and is turned back into an interface
                    // object. The reply carries no value, so any load outcome can reach the caller
                    // only through that callback.
                    ILoadResPackageCallback arg2 = ILoadResPackageCallback.Stub.asInterface(data.readStrongBinder());
                    loadResPackage(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryResInfo_2: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadRequest> arg0 = data.createTypedArrayList(ResPackageLoadRequest.CREATOR);
                    String arg1 = data.readString();
                    List<ResPackageInfo> result = queryResInfo(arg0, arg1);
                    reply.writeNoException();
                    // writeNoException must come before the payload because the Proxy calls
                    // readException before createTypedArrayList. Swapping them would make the
                    // client misread the list header.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getResPackage_3: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadRequest> arg0 = data.createTypedArrayList(ResPackageLoadRequest.CREATOR);
                    String arg1 = data.readString();
                    IGetResPackageCallback arg2 = IGetResPackageCallback.Stub.asInterface(data.readStrongBinder());
                    getResPackage(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryAllResPackage_4: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadResult> result = queryAllResPackage();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_queryResPackageIsLoaded_5: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    boolean result = queryResPackageIsLoaded(arg0, arg1);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteResPackage_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    boolean result = deleteResPackage(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unrecognised codes go to Binder's own handler, which covers platform-defined
                // codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResPackageCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void loadResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String proxyPackageName, ILoadResPackageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written in exactly the order onTransact reads them: typed
                    // list, proxyPackageName, then the callback binder. Changing the order on one
                    // side alone misaligns every later read.
                    data.writeTypedList(resPackageLoadRequestList);
                    data.writeString(proxyPackageName);
                    // Only the callback's binder crosses the process boundary; the receiving side
                    // builds an interface object around it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_loadResPackage_1, data, reply, 0);
                    // readException rethrows any exception that the service side recorded in the
                    // reply, so service failures surface here on the calling thread.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool via obtain and are returned in finally, so
                    // they are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ResPackageInfo> queryResInfo(List<ResPackageLoadRequest> resIdList, String proxyPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(resIdList);
                    data.writeString(proxyPackageName);
                    remote.transact(TRANSACTION_queryResInfo_2, data, reply, 0);
                    reply.readException();
                    // The list is rebuilt from the reply. createTypedArrayList gives null when the
                    // service wrote a null list, so callers must handle a null result as well as
                    // an empty one.
                    return reply.createTypedArrayList(ResPackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String proxyPackageName, IGetResPackageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(resPackageLoadRequestList);
                    data.writeString(proxyPackageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_getResPackage_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ResPackageLoadResult> queryAllResPackage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_queryAllResPackage_4, data, reply, 0);
                    reply.readException();
                    // As in queryResInfo, the list is read only after readException, and a null
                    // written by the service comes back as null rather than empty.
                    return reply.createTypedArrayList(ResPackageLoadResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean queryResPackageIsLoaded(String resName, String proxyPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resName);
                    data.writeString(proxyPackageName);
                    remote.transact(TRANSACTION_queryResPackageIsLoaded_5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteResPackage(String resName, String proxyPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resName);
                    data.writeString(proxyPackageName);
                    remote.transact(TRANSACTION_deleteResPackage_6, data, reply, 0);
                    reply.readException();
                    // This uses the same two-string request and int-as-boolean reply as
                    // queryResPackageIsLoaded; only the transaction code tells the two apart.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
