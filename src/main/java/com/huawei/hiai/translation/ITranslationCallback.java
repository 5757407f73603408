/*
 * Defines the calls a translation engine makes back to its client, together with the binder
 * plumbing that carries them between processes. On the sending side, the Proxy packs each call's
 * arguments into a Parcel behind an interface token and sends it under a fixed transaction code.
 * On the receiving side, the Stub checks that token, unpacks the arguments in the same order and
 * calls the matching abstract method. Both sides must share the token, each method's code and the
 * order of every argument, and each parcelable argument is preceded by an int: 1 when present, 0
 * for null.
 */
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of a translation engine, sent to the client that passed this callback.
 */
public interface ITranslationCallback extends IInterface {
    /**
     * Each method here is one two-way binder transaction, and the Proxy blocks its caller until
     * the receiving side's handler returns.
     */
    void onInit() throws RemoteException;

    void onUnInit(int err) throws RemoteException;

    void onDetect(IDetectResponse response) throws RemoteException;

    void onSupport(ISupportResponse supportResponse) throws RemoteException;

    void onTextTranslationResult(ITranslationResponse translationResponse) throws RemoteException;

    void onVoiceTranslationResult(ITranslationResponse translationResponse) throws RemoteException;

    void onTranslationState(int state) throws RemoteException;

    void onTTSStart(int err) throws RemoteException;

    void onTTSFrame(byte[] ttsData) throws RemoteException;

    void onTTSEnd() throws RemoteException;

    void onVoiceGet(ITTSResponse iTTSResponse) throws RemoteException;

    /**
     * Receiving side: a subclass implements the callback methods and is handed to the engine as a
     * binder, and onTransact turns each incoming transaction back into one of those method calls.
     */
    abstract class Stub extends Binder implements ITranslationCallback {
        /**
         * The Proxy writes this token first into every request, and enforceInterface in onTransact
         * rejects a Parcel whose token differs; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationCallback";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's ordinal, and Proxy and Stub both
         * use these constants. A peer built with a different numbering would run the wrong
         * handler, so new methods appended after 10 keep the existing codes unchanged.
         */
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onUnInit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDetect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSupport = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onTextTranslationResult = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onVoiceTranslationResult = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onTranslationState = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onTTSStart = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onTTSFrame = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onTTSEnd = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onVoiceGet = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it
         * returns the object itself, which is what lets asInterface skip marshalling within the
         * same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from elsewhere into a callback: null yields null, a binder
         * living in this process yields its own Stub so calls run directly, and any other binder
         * is wrapped in a Proxy that marshals each call.
         */
        public static ITranslationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITranslationCallback ? (ITranslationCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered here
            // before the switch without any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onInit: {
                    // This must come first in each case, because it consumes the interface token
                    // the Proxy wrote, so the reads after it start at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    this.onInit();
                    // Marks the reply as successful; the Proxy's readException reads this marker,
                    // and a handler that throws never reaches this line.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUnInit: {
                    data.enforceInterface(DESCRIPTOR);
                    int err = data.readInt();
                    this.onUnInit(err);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag the Proxy wrote: 0 gives a null response, and any
                    // other value means a full IDetectResponse follows, which is rebuilt through
                    // its CREATOR.
                    IDetectResponse response = data.readInt() != 0 ? IDetectResponse.CREATOR.createFromParcel(data) : null;
                    this.onDetect(response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    ISupportResponse supportResponse = data.readInt() != 0 ? ISupportResponse.CREATOR.createFromParcel(data) : null;
                    this.onSupport(supportResponse);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTextTranslationResult: {
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationResponse translationResponse = data.readInt() != 0 ? ITranslationResponse.CREATOR.createFromParcel(data) : null;
                    this.onTextTranslationResult(translationResponse);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVoiceTranslationResult: {
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationResponse translationResponse = data.readInt() != 0 ? ITranslationResponse.CREATOR.createFromParcel(data) : null;
                    this.onVoiceTranslationResult(translationResponse);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTranslationState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    this.onTranslationState(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTTSStart: {
                    data.enforceInterface(DESCRIPTOR);
                    int err = data.readInt();
                    this.onTTSStart(err);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTTSFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array sent by the Proxy arrives here as null, since writeByteArray
                    // records null as a length of -1 and createByteArray returns null for it, so
                    // onTTSFrame can receive null.
                    byte[] ttsData = data.createByteArray();
                    this.onTTSFrame(ttsData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTTSEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onTTSEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVoiceGet: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same flag scheme as the other parcelables; a response built by
                    // ITTSResponse.createError arrives with a null audio array.
                    ITTSResponse iTTSResponse = data.readInt() != 0 ? ITTSResponse.CREATOR.createFromParcel(data) : null;
                    this.onVoiceGet(iTTSResponse);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: wraps a remote binder and implements each callback by marshalling its
         * arguments and transacting with the matching Stub code.
         */
        private static class Proxy implements ITranslationCallback {
            /**
             * The binder of the receiving side; asBinder returns it, so the proxy can itself be
             * written into another Parcel and still reach the same object.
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
            public void onInit() throws RemoteException {
                // Both Parcels come from the framework's pool and are recycled in finally, so they
                // go back to the pool even when transact or readException throws, and neither may
                // be used after the method exits.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call: it waits for the receiving side's
                    // handler and its reply before readException runs.
                    mRemote.transact(Stub.TRANSACTION_onInit, data, reply, 0);
                    // Rethrows here, in the sending process, an exception that the receiving side
                    // recorded in the reply; otherwise it returns once it has read the
                    // writeNoException marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUnInit(int err) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments follow the token in the order the Stub reads them, which here is
                    // just the error code.
                    data.writeInt(err);
                    mRemote.transact(Stub.TRANSACTION_onUnInit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDetect(IDetectResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the response's own fields, or a lone 0 for null. The
                    // Stub reads this int first to decide whether to rebuild the object, so both
                    // branches must stay in step with it.
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSupport(ISupportResponse supportResponse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (supportResponse != null) {
                        data.writeInt(1);
                        supportResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSupport, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTextTranslationResult(ITranslationResponse translationResponse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (translationResponse != null) {
                        data.writeInt(1);
                        translationResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onTextTranslationResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVoiceTranslationResult(ITranslationResponse translationResponse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (translationResponse != null) {
                        data.writeInt(1);
                        translationResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onVoiceTranslationResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTranslationState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onTranslationState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTTSStart(int err) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(err);
                    mRemote.transact(Stub.TRANSACTION_onTTSStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTTSFrame(byte[] ttsData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is allowed here, because writeByteArray records it as a length of -1
                    // with no bytes.
                    data.writeByteArray(ttsData);
                    mRemote.transact(Stub.TRANSACTION_onTTSFrame, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTTSEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onTTSEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVoiceGet(ITTSResponse iTTSResponse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same presence flag as onDetect, which is the layout the Stub's
                    // onVoiceGet case expects.
                    if (iTTSResponse != null) {
                        data.writeInt(1);
                        iTTSResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onVoiceGet, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
