/*
 * Declares the speech-recognition calls a client makes, from setup and listening through audio,
 * lexicon and voice-detect calls to teardown. Most calls carry the client's IAsrListener as a
 * strong binder, and the Stub side turns it back into a listener with
 * IAsrListener.Stub.asInterface. Results therefore travel back through that listener, and
 * checkServerVersion is the one call that returns data. The Proxy writes the interface token and
 * the arguments in a fixed order, and Stub.onTransact checks the token, reads them in the same
 * order and calls the method. Every call here is two-way, so callers block until the service
 * method returns.
 */
package com.huawei.hiai.asr;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Speech recognition: AsrServiceBinder serves it to clients and the ASR plugin (65536) implements it.
 */
public interface IAsrService extends IInterface {
    void init(Intent intent, IAsrListener listener) throws RemoteException;

    void startListening(Intent intent, IAsrListener listener) throws RemoteException;

    /**
     * The Stub passes buffer and length to writePcm exactly as received; this code does not
     * compare length with buffer.length.
     */
    void writePcm(byte[] buffer, int length, IAsrListener listener) throws RemoteException;

    void updateLexicon(Intent intent, IAsrListener listener) throws RemoteException;

    void stopListening(IAsrListener listener) throws RemoteException;

    void cancel(IAsrListener listener) throws RemoteException;

    void destroy(IAsrListener listener) throws RemoteException;

    void finalDestroy() throws RemoteException;

    /**
     * This is the one call with a result, and the boolean crosses as an int: 1 for true and 0 for
     * false.
     */
    boolean checkServerVersion(int requestVersion) throws RemoteException;

    void startVoiceDetect(Intent intent, IAsrListener listener) throws RemoteException;

    void cancelVoiceDetect(IAsrListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IAsrService {
        private static final String DESCRIPTOR = "com.huawei.hiai.asr.IAsrService";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, from init at 0 through
         * cancelVoiceDetect at 10. Both sides rely on this numbering, so reordering or inserting
         * methods changes the codes.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startListening = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_writePcm = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateLexicon = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopListening = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_finalDestroy = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_checkServerVersion = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_startVoiceDetect = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_cancelVoiceDetect = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface in the same process return this object
            // and skip parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAsrService asInterface(IBinder obj) {
            // A null binder gives a null service rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Binders from another process become a Proxy whose calls go through transact and may
            // throw RemoteException.
            return iin instanceof IAsrService ? (IAsrService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Descriptor queries are answered before enforceInterface because they carry no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_init: {
                    // This throws SecurityException if the parcel does not start with this
                    // interface's token.
                    data.enforceInterface(DESCRIPTOR);
                    // The Intent may be null: a leading int of 1 means an Intent follows and 0
                    // means null, as the Proxy wrote it.
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    // readStrongBinder yields the client's listener binder. asInterface wraps it
                    // in an IAsrListener Proxy unless it lives in this process, and a null binder
                    // gives a null listener.
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.init(intent, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startListening: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.startListening(intent, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writePcm: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that writeByteArray wrote,
                    // and an array sent as null arrives as null.
                    byte[] buffer = data.createByteArray();
                    // length is read after the array, matching the Proxy's write order, and is not
                    // derived from the array.
                    int length = data.readInt();
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.writePcm(buffer, length, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateLexicon: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.updateLexicon(intent, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopListening: {
                    data.enforceInterface(DESCRIPTOR);
                    // Listener-only calls carry just the token and the listener binder.
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.stopListening(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.cancel(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.destroy(listener);
                    reply.writeNoException();
                    return true;
                }
                // finalDestroy takes no listener, so its parcel holds only the interface token.
                case TRANSACTION_finalDestroy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finalDestroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkServerVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int requestVersion = data.readInt();
                    boolean result = this.checkServerVersion(requestVersion);
                    reply.writeNoException();
                    // The result goes after the no-exception header as 1 or 0, and the Proxy reads
                    // it back with != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startVoiceDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    // This has the same layout as init and startListening: a presence int, the
                    // Intent, then the listener binder.
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.startVoiceDetect(intent, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelVoiceDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    IAsrListener listener = IAsrListener.Stub.asInterface(data.readStrongBinder());
                    this.cancelVoiceDetect(listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder.onTransact, which serves the standard system
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsrService {
            /**
             * This is the binder of the service in another process, and every call goes through
             * its transact.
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
            public void init(Intent intent, IAsrListener listener) throws RemoteException {
                // Each call takes two pooled parcels and recycles both in finally, including when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null intent is sent as the int 0 alone, which the Stub reads back as null.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The listener crosses as its binder. A listener that is itself a Proxy sends
                    // the remote binder it wraps, so the service reaches the original client
                    // object.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a two-way call, so the caller waits until init returns in
                    // the service.
                    mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startListening(Intent intent, IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The parcel layout matches init's and only the transaction code differs, so
                    // the Stub routes this call to startListening.
                    mRemote.transact(Stub.TRANSACTION_startListening, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writePcm(byte[] buffer, int length, IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray writes the array's length and then its bytes, or -1 for null,
                    // so the whole array is sent whatever length says.
                    data.writeByteArray(buffer);
                    // length travels as its own int after the array. For example, a 4096-byte
                    // buffer with length 1024 sends all 4096 bytes plus the int 1024.
                    data.writeInt(length);
                    // A null listener is sent as a null binder, which the Stub turns into a null
                    // listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_writePcm, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLexicon(Intent intent, IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The layout is the same as init's, and the Stub routes this code to
                    // updateLexicon.
                    mRemote.transact(Stub.TRANSACTION_updateLexicon, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopListening(IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // stopListening, cancel, destroy and cancelVoiceDetect all send just the token
                    // and the listener binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_stopListening, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy(IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void finalDestroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This is the only call with no arguments besides the token.
                    mRemote.transact(Stub.TRANSACTION_finalDestroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkServerVersion(int requestVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The requested version goes as an int, and the service decides the answer.
                    data.writeInt(requestVersion);
                    mRemote.transact(Stub.TRANSACTION_checkServerVersion, data, reply, 0);
                    reply.readException();
                    // readException must come first because it consumes the status header that the
                    // Stub wrote before the result int.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startVoiceDetect(Intent intent, IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // This is sent with startVoiceDetect's code, and the layout is the same as
                    // init's.
                    mRemote.transact(Stub.TRANSACTION_startVoiceDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelVoiceDetect(IAsrListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This is like cancel but with the code for cancelVoiceDetect, so the Stub
                    // routes it to that method.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cancelVoiceDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
