/*
 * Exposes twelve plugin operations over Binder: nine text operations that each send a query string
 * plus a callback binder and get a string back, one init call returning an int, one version string
 * and one version check that returns a boolean. Proxy turns each method call into a Parcel
 * carrying the interface token and arguments, then blocks in transact. Stub.onTransact reads those
 * arguments in the same order, calls the implementing object, and writes an exception header
 * followed by the result. The Proxy methods, the Stub cases and the numbered transaction codes
 * must change together, because a call is matched only by its code and the order of the values in
 * the Parcel.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The NLU plugin's binder (131072), called by NLUPubServiceBinder.
 */
public interface INLUPluginService extends IInterface {
    /**
     * This and the eight text methods after it share one wire layout: the query string, then the
     * callback's binder, with a string returned in the reply while the callback binder is also
     * handed over.
     */
    String getWordSegment(String query, INLUPluginCallback callback) throws RemoteException;

    String getWordPos(String query, INLUPluginCallback callback) throws RemoteException;

    String getEntity(String query, INLUPluginCallback callback) throws RemoteException;

    String getChatIntention(String query, INLUPluginCallback callback) throws RemoteException;

    String getAssistantIntention(String query, INLUPluginCallback callback) throws RemoteException;

    String getChatNlpResult(String query, INLUPluginCallback callback) throws RemoteException;

    String getAppNlpResult(String query, INLUPluginCallback callback) throws RemoteException;

    String getKeywords(String query, INLUPluginCallback callback) throws RemoteException;

    String getCategory(String query, INLUPluginCallback callback) throws RemoteException;

    /**
     * Takes no arguments; the int it returns is passed through unchanged in both directions.
     */
    int systemInit() throws RemoteException;

    String getVersionInfo() throws RemoteException;

    /**
     * The boolean result crosses the wire as an int, 1 for true and 0 for false.
     */
    boolean checkServerVersion(int serverVersion) throws RemoteException;

    abstract class Stub extends Binder implements INLUPluginService {
        /**
         * Written as the interface token by every Proxy call and checked by every Stub case, and
         * also the key under which the Stub registers itself, so both ends must hold the same
         * value.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.nlu.INLUPluginService";

        /**
         * Codes are positional: FIRST_CALL_TRANSACTION is 1, so getWordSegment is 1, getCategory
         * is 1 + 8 = 9, systemInit is 10 and checkServerVersion is 12. Inserting a method in the
         * middle would shift every later code and make a peer built against the old numbering call
         * the wrong method.
         */
        static final int TRANSACTION_getWordSegment = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getWordPos = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getEntity = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getChatIntention = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAssistantIntention = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getChatNlpResult = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getAppNlpResult = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getKeywords = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCategory = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_systemInit = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getVersionInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_checkServerVersion = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface, given this same
            // binder within its own process, return the object itself rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INLUPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null binder yields null; a binder from this process comes back as the implementing
            // object, and any other is wrapped in a Proxy that forwards each call through
            // transact.
            return iin instanceof INLUPluginService ? (INLUPluginService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the switch, with no token check,
            // because that request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getWordSegment: {
                    // Throws SecurityException if the token written by the caller is not
                    // DESCRIPTOR, so a mismatched peer is rejected before its arguments are read.
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    // Values are read in the order Proxy writes them: query, then callback binder.
                    // A null callback written by Proxy arrives as a null binder, which asInterface
                    // turns into null, so implementations must accept a null callback; a binder
                    // from another process is wrapped in an INLUPluginCallback proxy.
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getWordSegment(query, callback);
                    // The exception header must come before the result, because Proxy calls
                    // readException before readString; reversing the two would make the caller
                    // misread the reply.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // This case and the seven after it, through getCategory, repeat the getWordSegment
                // layout exactly and differ only in the method they call, so each stays tied to
                // its own transaction code.
                case TRANSACTION_getWordPos: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getWordPos(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getEntity: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getEntity(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getChatIntention: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getChatIntention(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAssistantIntention: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getAssistantIntention(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getChatNlpResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getChatNlpResult(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAppNlpResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getAppNlpResult(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getKeywords: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getKeywords(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCategory: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String result = this.getCategory(query, callback);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_systemInit: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the int from systemInit is written after the
                    // no-exception header and read back by Proxy with readInt.
                    int result = this.systemInit();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVersionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Carries only the token in and one string out.
                    String result = this.getVersionInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_checkServerVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // The version arrives as a raw int and is passed on with no range check.
                    int serverVersion = data.readInt();
                    boolean result = this.checkServerVersion(serverVersion);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0; Proxy treats any nonzero int as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and otherwise returns false so the call is reported as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INLUPluginService {
            /**
             * The binder of the remote Stub; every Proxy call is a transact on it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means that passing this Proxy on to another process
                // sends the original binder, not a wrapper around a wrapper.
                return mRemote;
            }

            @Override
            public String getWordSegment(String query, INLUPluginCallback callback) throws RemoteException {
                // Parcels come from the framework's pool and are returned to it in the finally
                // block, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    // A null callback is sent as a null binder; otherwise the callback's binder is
                    // sent, which for a local Stub is the Stub itself and for a Proxy is the
                    // binder it wraps.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call, so the thread waits until the other side
                    // has written its reply; if that process has died, transact throws a
                    // RemoteException instead.
                    mRemote.transact(Stub.TRANSACTION_getWordSegment, data, reply, 0);
                    // Rethrows an exception the Stub side reported, so no result is read on
                    // failure; on success the string follows the header.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This proxy and the six after it, through getCategory, match getWordSegment except
             * for the transaction code; a new method copied from them needs its own code and a
             * matching case in onTransact.
             */
            @Override
            public String getWordPos(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getWordPos, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getEntity(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getEntity, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChatIntention(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getChatIntention, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAssistantIntention(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getAssistantIntention, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChatNlpResult(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getChatNlpResult, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAppNlpResult(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getAppNlpResult, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getKeywords(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getKeywords, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCategory(String query, INLUPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getCategory, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int systemInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_systemInit, data, reply, 0);
                    reply.readException();
                    // The int is returned as the Stub side wrote it; its meaning is left to the
                    // implementing object.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersionInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token; the reply holds the exception header and then one
                    // string.
                    mRemote.transact(Stub.TRANSACTION_getVersionInfo, data, reply, 0);
                    reply.readException();
                    return reply.readString();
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
                    // The version is written right after the token, which is the only value the
                    // checkServerVersion case reads.
                    data.writeInt(serverVersion);
                    mRemote.transact(Stub.TRANSACTION_checkServerVersion, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, although the Stub side writes only 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
