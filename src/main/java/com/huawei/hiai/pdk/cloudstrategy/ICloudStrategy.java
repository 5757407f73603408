/*
 * Defines the cloud strategy calls (service URL queries, setup and clearing, HTTP posts and a
 * client reset) and the binder code that carries them. Proxy writes the interface token and
 * arguments into a pooled parcel, makes a blocking transact and reads back either nothing or one
 * string. Stub checks the token, reads the arguments in the same order, calls the abstract method
 * and writes any result. The asynchronous query passes a callback binder instead of returning a
 * string. The descriptor, the codes and the argument order have to match on both ends.
 */
package com.huawei.hiai.pdk.cloudstrategy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;
import java.util.Map;

/**
 * Binder contract ICloudStrategy, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface ICloudStrategy extends IInterface {
    /**
     * This method is void; instead of returning a result, it hands the service a callback binder.
     */
    void grsAsyccQueryUrl(String serviceKey, String transportService, IGrsCallback callback) throws RemoteException;

    void grsClear() throws RemoteException;

    void grsInit() throws RemoteException;

    String grsSyncQueryUrl(String serviceKey, String transportService) throws RemoteException;

    void resetOKHttpClient() throws RemoteException;

    String post(String url, String params) throws RemoteException;

    /**
     * headMap travels as a generic parcel map and comes out on the service side as a HashMap.
     */
    String postContainsMap(String url, String params, Map<String, String> headMap) throws RemoteException;

    abstract class Stub extends Binder implements ICloudStrategy {
        /**
         * Each Proxy call writes this token and each onTransact branch checks it. It is also the
         * key that attachInterface registers.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION, which is 1, so postContainsMap is 1 + 6
         * = 7. Each code must match on both ends.
         */
        static final int TRANSACTION_grsAsyccQueryUrl_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_grsClear_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_grsInit_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_grsSyncQueryUrl_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_resetOKHttpClient_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_post_6 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_postContainsMap_7 = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. A binder whose queryLocalInterface returns an ICloudStrategy is used
         * directly; any other binder is wrapped in a Proxy.
         */
        public static ICloudStrategy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICloudStrategy ? (ICloudStrategy) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Stub is its own binder.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_grsAsyccQueryUrl_1: {
                    // Each branch starts by checking the token, then reads the arguments in the
                    // proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // The callback is read as a strong binder and turned back into an IGrsCallback
                    // through its own Stub.
                    IGrsCallback arg2 = IGrsCallback.Stub.asInterface(data.readStrongBinder());
                    grsAsyccQueryUrl(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grsClear_2: {
                    data.enforceInterface(DESCRIPTOR);
                    grsClear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grsInit_3: {
                    data.enforceInterface(DESCRIPTOR);
                    grsInit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grsSyncQueryUrl_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String result = grsSyncQueryUrl(arg0, arg1);
                    reply.writeNoException();
                    // writeNoException comes first because Proxy calls readException before
                    // readString.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_resetOKHttpClient_5: {
                    data.enforceInterface(DESCRIPTOR);
                    resetOKHttpClient();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_post_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // post and postContainsMap differ only in the extra header map and in their
                    // codes.
                    String result = post(arg0, arg1);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_postContainsMap_7: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // readHashMap returns an untyped HashMap, so this cast is unchecked; the
                    // entries are whatever the sender put in.
                    Map<String, String> arg2 = (Map<String, String>) data.readHashMap(Stub.class.getClassLoader());
                    String result = postContainsMap(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudStrategy {
            /**
             * The binder every call is sent through; asBinder hands it back.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void grsAsyccQueryUrl(String serviceKey, String transportService, IGrsCallback callback) throws RemoteException {
                // Both parcels are recycled in finally, so they return to the pool even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceKey);
                    data.writeString(transportService);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 waits for the reply, so readException can rethrow a failure on the
                    // service side.
                    remote.transact(TRANSACTION_grsAsyccQueryUrl_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grsClear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, because this call has no arguments.
                    remote.transact(TRANSACTION_grsClear_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grsInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_grsInit_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String grsSyncQueryUrl(String serviceKey, String transportService) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceKey);
                    data.writeString(transportService);
                    remote.transact(TRANSACTION_grsSyncQueryUrl_4, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException, matching the order in which
                    // Stub writes them.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetOKHttpClient() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // resetOKHttpClient, grsInit and grsClear share this argument-free shape and
                    // differ only in their codes.
                    remote.transact(TRANSACTION_resetOKHttpClient_5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String post(String url, String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(params);
                    remote.transact(TRANSACTION_post_6, data, reply, 0);
                    reply.readException();
                    // Returns whatever string the service wrote, which can be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String postContainsMap(String url, String params, Map<String, String> headMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(params);
                    // writeMap sends each key and value with its type, so Stub can read them back
                    // with readHashMap.
                    data.writeMap(headMap);
                    remote.transact(TRANSACTION_postContainsMap_7, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
