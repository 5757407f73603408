/*
 * Declares nine calls (four text analyses and a gallery analysis that return strings, two data
 * imports, and two checks that return booleans) plus the binder classes that carry them. Every
 * argument is a single string or int, and every non-void result is a string or a boolean sent as a
 * 1/0 int. The Proxy writes the token and the argument, sends the code synchronously and reads the
 * header and result. The Stub's onTransact checks the token, reads the argument, calls the
 * implementation and writes the result. Both sides must keep the same nine codes and single-field
 * layouts.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The NLP plugin's binder (262144), called by NLPPubServiceBinder.
 */
public interface INLPPluginService extends IInterface {
    /**
     * The query is sent as one string. A null query or a null result crosses as null.
     */
    String analyzeShortText(String query) throws RemoteException;

    String analyzeLongText(String query) throws RemoteException;

    String analyzeSceneCardText(String query) throws RemoteException;

    String analyzeAssistantText(String query) throws RemoteException;

    /**
     * Returns nothing, but the caller still blocks until the service has finished.
     */
    void importUserData(String query) throws RemoteException;

    String analyzeGalleryIntention(String query) throws RemoteException;

    void importGalleryCustomData(String query) throws RemoteException;

    /**
     * Takes no argument, so the request carries only the interface token.
     */
    boolean checkGalleryCustomData() throws RemoteException;

    /**
     * The version is sent as an int, and the boolean comes back as 1 or 0.
     */
    boolean checkServerVersion(int serverVersion) throws RemoteException;

    abstract class Stub extends Binder implements INLPPluginService {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.nlu.INLPPluginService";

        /**
         * The nine codes run from FIRST_CALL_TRANSACTION to +8 in declaration order. Inserting one
         * in the middle renumbers all later codes.
         */
        static final int TRANSACTION_analyzeShortText = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_analyzeLongText = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_analyzeSceneCardText = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_analyzeAssistantText = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_importUserData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_analyzeGalleryIntention = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_importGalleryCustomData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_checkGalleryCustomData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_checkServerVersion = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INLPPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers receive the Stub and call it directly. Otherwise calls go
            // through a Proxy.
            return iin instanceof INLPPluginService ? (INLPPluginService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query first, with no token check, since that request carries
            // none.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_analyzeShortText: {
                    // Rejects a parcel whose token does not match DESCRIPTOR before the query is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    String result = this.analyzeShortText(query);
                    reply.writeNoException();
                    // The string result follows the no-exception header, which is the order the
                    // Proxy reads.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_analyzeLongText: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    String result = this.analyzeLongText(query);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_analyzeSceneCardText: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    String result = this.analyzeSceneCardText(query);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_analyzeAssistantText: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    String result = this.analyzeAssistantText(query);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_importUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    // A void call writes only the header. The Proxy's readException still waits
                    // for it.
                    this.importUserData(query);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_analyzeGalleryIntention: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    String result = this.analyzeGalleryIntention(query);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_importGalleryCustomData: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    // Like importUserData, no value follows the header.
                    this.importGalleryCustomData(query);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkGalleryCustomData: {
                    data.enforceInterface(DESCRIPTOR);
                    // This case reads no argument, since the Proxy writes only the token.
                    boolean result = this.checkGalleryCustomData();
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0, and the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkServerVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int the Proxy wrote with writeInt.
                    int serverVersion = data.readInt();
                    boolean result = this.checkServerVersion(serverVersion);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INLPPluginService {
            /**
             * The binder of the remote service. Every call goes through it with flags 0, which
             * makes each call synchronous.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String analyzeShortText(String query) throws RemoteException {
                // Each Proxy method takes two pooled parcels and recycles both in finally, even
                // when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    mRemote.transact(Stub.TRANSACTION_analyzeShortText, data, reply, 0);
                    // Rethrows an exception reported by the service. Otherwise it consumes the
                    // header so that readString gets the result.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String analyzeLongText(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Same one-string-in, one-string-out layout as analyzeShortText, using its own
                    // code.
                    mRemote.transact(Stub.TRANSACTION_analyzeLongText, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String analyzeSceneCardText(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Same layout as the other analyses.
                    mRemote.transact(Stub.TRANSACTION_analyzeSceneCardText, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String analyzeAssistantText(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Same layout as the other analyses.
                    mRemote.transact(Stub.TRANSACTION_analyzeAssistantText, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void importUserData(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Blocks until the service finishes importing, even though no value comes
                    // back.
                    mRemote.transact(Stub.TRANSACTION_importUserData, data, reply, 0);
                    // Still needed: it surfaces a service-side exception and consumes the header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String analyzeGalleryIntention(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Same layout as the text analyses, using the gallery code.
                    mRemote.transact(Stub.TRANSACTION_analyzeGalleryIntention, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void importGalleryCustomData(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // Like importUserData, the reply holds only the header.
                    mRemote.transact(Stub.TRANSACTION_importGalleryCustomData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkGalleryCustomData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token, matching the Stub case that reads nothing.
                    mRemote.transact(Stub.TRANSACTION_checkGalleryCustomData, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkServerVersion(int serverVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as an int, which the Stub reads back with readInt.
                    data.writeInt(serverVersion);
                    mRemote.transact(Stub.TRANSACTION_checkServerVersion, data, reply, 0);
                    reply.readException();
                    // Decodes the 1/0 int written by the Stub.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
