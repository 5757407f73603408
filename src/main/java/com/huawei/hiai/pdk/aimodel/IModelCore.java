/*
 * Defines the binder contract for seventeen model-related calls, split into a Stub that a service
 * extends and a Proxy that clients receive from asInterface. Every call takes one path: the Proxy
 * writes the interface token and arguments into a data parcel, transacts with a fixed code, then
 * reads an exception marker and the result. onTransact matches the code, checks the token, reads
 * the arguments in the same order, runs the implementation and writes the reply. Codes, argument
 * order and reply layout are shared by both halves and must change together.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;
import java.util.List;

/**
 * Binder contract IModelCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IModelCore extends IInterface {
    void connect() throws RemoteException;

    /**
     * Takes the resource id as a String, while requestModelPath, requestEncryptedModelPath and
     * requestModelBytes take a long id.
     */
    long getResourceVersionCode(String resId) throws RemoteException;

    boolean insertResourceInformation(String resourceId) throws RemoteException;

    boolean isConnect() throws RemoteException;

    boolean isSupportModelManagement() throws RemoteException;

    /**
     * Here resourceId is a list of strings. The callback is sent as a binder, so the
     * implementation receives an ILoadModelCallback that reaches back into the caller's process
     * rather than a copy of it.
     */
    void loadModel(List<String> resourceId, String packageNme, ILoadModelCallback callback) throws RemoteException;

    List<ModelQueryResult> queryModel(List<String> resourceId) throws RemoteException;

    String requestEncryptedModelPath(long resourceId) throws RemoteException;

    List<AiModelBean> requestEncryptedModelsByBusiDomain(String busiDomain) throws RemoteException;

    byte[] requestModelBytes(long resourceId) throws RemoteException;

    String requestModelPath(long resourceId) throws RemoteException;

    List<AiModelBean> requestModelsByBusiDomain(String busiDomain) throws RemoteException;

    /**
     * subscribeModel has two overloads with the same name. They travel under different codes,
     * TRANSACTION_subscribeModel_13 for this ModelUpInfo form and TRANSACTION_subscribeModel_17
     * for the package-name form, so the Stub tells them apart by code and not by argument types.
     */
    void subscribeModel(ModelUpInfo info, IRecordObserverCallback observerCallback) throws RemoteException;

    boolean syncModel(String packageName, long resourceId) throws RemoteException;

    /**
     * unSubscribeModel and unsubscribeModel differ only in letter case and parameter. This one
     * takes a package name and returns a boolean, while the next takes a ModelUpInfo and returns
     * nothing, and each has its own transaction code.
     */
    boolean unSubscribeModel(String packageNme) throws RemoteException;

    void unsubscribeModel(ModelUpInfo info) throws RemoteException;

    boolean subscribeModel(String packageNme) throws RemoteException;

    abstract class Stub extends Binder implements IModelCore {
        /**
         * The Proxy writes this interface token first in every request, and each case in
         * onTransact checks it with enforceInterface before reading any argument.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IModelCore";

        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 to 16, in the order the methods are
         * declared. The suffix number is one higher than the offset, so TRANSACTION_syncModel_14
         * is FIRST_CALL_TRANSACTION + 13. A Proxy and a Stub must agree on every value for calls
         * to reach the right case.
         */
        static final int TRANSACTION_connect_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getResourceVersionCode_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_insertResourceInformation_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isConnect_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isSupportModelManagement_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_loadModel_6 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_queryModel_7 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_requestEncryptedModelPath_8 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_requestEncryptedModelsByBusiDomain_9 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_requestModelBytes_10 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_requestModelPath_11 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_requestModelsByBusiDomain_12 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_subscribeModel_13 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_syncModel_14 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unSubscribeModel_15 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_unsubscribeModel_16 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_subscribeModel_17 = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * attachInterface registers this object under DESCRIPTOR so that queryLocalInterface finds
         * it when client and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when it is in this process.
         * Otherwise it returns a Proxy, so callers always use the same IModelCore methods either
         * way.
         */
        public static IModelCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IModelCore ? (IModelCore) iin : new Proxy(obj);
        }

        /**
         * The Stub is itself the binder, so asBinder returns this; the Proxy instead returns the
         * remote binder it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor before the switch and calls no
            // method, so a caller can ask which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Void methods write only the no-exception marker, which the Proxy's readException
                // consumes, and nothing follows it.
                case TRANSACTION_connect_1: {
                    data.enforceInterface(DESCRIPTOR);
                    connect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getResourceVersionCode_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long result = getResourceVersionCode(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // Booleans travel as an int, 1 for true and 0 for false, and the Proxy treats any
                // nonzero value as true.
                case TRANSACTION_insertResourceInformation_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = insertResourceInformation(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnect_4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isConnect();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSupportModelManagement_5: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSupportModelManagement();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Arguments are read in the order the Proxy wrote them: the string list, then the
                // package string, then the callback binder. ILoadModelCallback.Stub.asInterface
                // turns that binder back into a usable callback.
                case TRANSACTION_loadModel_6: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> arg0 = data.createStringArrayList();
                    String arg1 = data.readString();
                    ILoadModelCallback arg2 = ILoadModelCallback.Stub.asInterface(data.readStrongBinder());
                    loadModel(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                // writeTypedList writes a count and then each ModelQueryResult. A null list from
                // the implementation is written as a count of -1, which createTypedArrayList on
                // the Proxy side reads back as null.
                case TRANSACTION_queryModel_7: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> arg0 = data.createStringArrayList();
                    List<ModelQueryResult> result = queryModel(arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_requestEncryptedModelPath_8: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    String result = requestEncryptedModelPath(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_requestEncryptedModelsByBusiDomain_9: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    List<AiModelBean> result = requestEncryptedModelsByBusiDomain(arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // writeByteArray stores the length before the bytes and writes -1 for null, so
                // createByteArray in the Proxy returns null in that case rather than an empty
                // array.
                case TRANSACTION_requestModelBytes_10: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    byte[] result = requestModelBytes(arg0);
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_requestModelPath_11: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    String result = requestModelPath(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_requestModelsByBusiDomain_12: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    List<AiModelBean> result = requestModelsByBusiDomain(arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // ModelUpInfo arrives behind an int flag. A 0 means the caller passed null and
                // nothing more was written for it; any other value means the parcelled object
                // follows and is rebuilt through its CREATOR. The observer binder is read only
                // after the object, matching the Proxy's write order.
                case TRANSACTION_subscribeModel_13: {
                    data.enforceInterface(DESCRIPTOR);
                    ModelUpInfo arg0 = data.readInt() != 0 ? ModelUpInfo.CREATOR.createFromParcel(data) : null;
                    IRecordObserverCallback arg1 = IRecordObserverCallback.Stub.asInterface(data.readStrongBinder());
                    subscribeModel(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                // The package string is read before the long resource id; swapping the two reads
                // would misalign the parcel.
                case TRANSACTION_syncModel_14: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long arg1 = data.readLong();
                    boolean result = syncModel(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unSubscribeModel_15: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = unSubscribeModel(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Uses the same null-flag layout for ModelUpInfo as the first subscribeModel, but
                // no binder follows and no result is written.
                case TRANSACTION_unsubscribeModel_16: {
                    data.enforceInterface(DESCRIPTOR);
                    ModelUpInfo arg0 = data.readInt() != 0 ? ModelUpInfo.CREATOR.createFromParcel(data) : null;
                    unsubscribeModel(arg0);
                    reply.writeNoException();
                    return true;
                }
                // This is the package-name overload of subscribeModel; its own code keeps it apart
                // from the ModelUpInfo overload handled above.
                case TRANSACTION_subscribeModel_17: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = subscribeModel(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unknown codes fall through to Binder.onTransact, which handles the
                // system-defined codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * On the client side, every method obtains two pooled parcels and writes DESCRIPTOR first.
         * It then sends a transaction with flags 0, so the call waits for the reply, and reads the
         * reply in the order the Stub wrote it.
         */
        private static class Proxy implements IModelCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Even with nothing to return, the reply is read so that an exception thrown by the
             * service is rethrown here.
             */
            @Override
            public void connect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_connect_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * resId is sent as a string, and the reply holds a bare long right after the exception
             * marker.
             */
            @Override
            public long getResourceVersionCode(String resId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resId);
                    remote.transact(TRANSACTION_getResourceVersionCode_2, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A false result and a failed call are distinct. Failure surfaces as an exception from
             * transact or readException, while false arrives only as a 0 in the reply.
             */
            @Override
            public boolean insertResourceInformation(String resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resourceId);
                    remote.transact(TRANSACTION_insertResourceInformation_3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnect_4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupportModelManagement() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isSupportModelManagement_5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A null callback is sent as a null binder. A non-null one is sent through asBinder,
             * so the remote side gets a handle to the caller's object rather than a copy.
             */
            @Override
            public void loadModel(List<String> resourceId, String packageNme, ILoadModelCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes -1 for a null list, which createStringArrayList on
                    // the Stub side reads back as null.
                    data.writeStringList(resourceId);
                    data.writeString(packageNme);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_loadModel_6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The returned list is a new ArrayList built from the reply, or null if the service
             * returned null.
             */
            @Override
            public List<ModelQueryResult> queryModel(List<String> resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(resourceId);
                    remote.transact(TRANSACTION_queryModel_7, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(ModelQueryResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String requestEncryptedModelPath(long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(resourceId);
                    remote.transact(TRANSACTION_requestEncryptedModelPath_8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * AiModelBean.CREATOR rebuilds each element, and the field order inside each element
             * is fixed by AiModelBean.writeToParcel.
             */
            @Override
            public List<AiModelBean> requestEncryptedModelsByBusiDomain(String busiDomain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(busiDomain);
                    remote.transact(TRANSACTION_requestEncryptedModelsByBusiDomain_9, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(AiModelBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createByteArray copies the bytes out of the reply into a new array, so the result
             * stays valid after the finally block recycles the parcel.
             */
            @Override
            public byte[] requestModelBytes(long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(resourceId);
                    remote.transact(TRANSACTION_requestModelBytes_10, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String requestModelPath(long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(resourceId);
                    remote.transact(TRANSACTION_requestModelPath_11, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<AiModelBean> requestModelsByBusiDomain(String busiDomain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(busiDomain);
                    remote.transact(TRANSACTION_requestModelsByBusiDomain_12, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(AiModelBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * info is written as a presence int, followed by the object when it is non-null, and
             * then the observer as a binder or null. onTransact reads them back in the same order.
             */
            @Override
            public void subscribeModel(ModelUpInfo info, IRecordObserverCallback observerCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(observerCallback != null ? observerCallback.asBinder() : null);
                    remote.transact(TRANSACTION_subscribeModel_13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the package name before the resource id, which is the order onTransact reads
             * them in.
             */
            @Override
            public boolean syncModel(String packageName, long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeLong(resourceId);
                    remote.transact(TRANSACTION_syncModel_14, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Takes a package name and reports the result as a boolean. The ModelUpInfo form,
             * unsubscribeModel, has its own code and returns nothing.
             */
            @Override
            public boolean unSubscribeModel(String packageNme) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageNme);
                    remote.transact(TRANSACTION_unSubscribeModel_15, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unsubscribeModel(ModelUpInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_unsubscribeModel_16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This package-name subscribe is sent under TRANSACTION_subscribeModel_17, so the Stub
             * does not confuse it with the ModelUpInfo overload.
             */
            @Override
            public boolean subscribeModel(String packageNme) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageNme);
                    remote.transact(TRANSACTION_subscribeModel_17, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws. A parcel must not be used after recycle, so every result is read
                    // before this point.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
