/*
 * Defines the requests a client sends to one translation engine, together with the binder plumbing
 * that carries them. The client calls through the Proxy, which writes an interface token and then
 * the arguments in declaration order, and for most methods also the client's ITranslationCallback
 * as a strong binder. The engine extends Stub, whose onTransact checks the token, reads the same
 * fields back and calls the matching method. Every method except checkServerVersion returns void,
 * so any other result has to reach the client through the callback it passed.
 */
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One translation engine, handed out by ITranslationService.getInterface.
 */
public interface ITranslationInterface extends IInterface {
    /**
     * Each request here is one blocking two-way transaction, and the callback argument travels as
     * a binder, so the engine can call back into the client's own Stub object.
     */
    void init(ITranslationCallback callback) throws RemoteException;

    void detect(IDetectRequest request, ITranslationCallback callback) throws RemoteException;

    void support(int checkMode, ITranslationCallback callback) throws RemoteException;

    void translationText(ITranslationRequest request, ITranslationCallback callback) throws RemoteException;

    void startTranslation(String srcLang, String destLang, ITranslationCallback callback) throws RemoteException;

    void startVoiceTranslation(String srcLang, String destLang, boolean feedBackFlag, ITranslationCallback callback) throws RemoteException;

    void writeAudio(byte[] audio, ITranslationCallback callback) throws RemoteException;

    void stopTranslation(ITranslationCallback callback) throws RemoteException;

    void tts(ITTSRequest request, ITranslationCallback callback) throws RemoteException;

    void cancel(int sessionId, ITranslationCallback callback) throws RemoteException;

    boolean checkServerVersion(int version) throws RemoteException;

    void destroy() throws RemoteException;

    /**
     * Engine side: an implementation extends this class and is handed out as its binder, and
     * onTransact decodes each incoming request and runs the matching method on the binder thread
     * that received it.
     */
    abstract class Stub extends Binder implements ITranslationInterface {
        /**
         * Every Proxy request begins with this token; enforceInterface rejects a Parcel carrying
         * any other token, and the same string answers INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationInterface";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's ordinal, shared by Proxy and Stub.
         * Renumbering one breaks any peer built with the old numbers, while appending a new code
         * after 11 leaves the existing ones intact.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_detect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_support = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_translationText = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startTranslation = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startVoiceTranslation = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_writeAudio = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stopTranslation = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_tts = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkServerVersion = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 11;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the engine
         * itself and asInterface can skip the Proxy within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local engine itself when it lives in this process,
         * and otherwise a Proxy that marshals every call across processes.
         */
        public static ITranslationInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITranslationInterface ? (ITranslationInterface) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any token check, so the switch never
            // sees it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_init: {
                    // Consumes and checks the token first, so the reads that follow start at the
                    // first argument the Proxy wrote.
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the client's callback from the binder the Proxy wrote. A null
                    // binder yields a null callback, and a callback from another process becomes
                    // an ITranslationCallback Proxy whose calls reach the client.
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.init(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detect: {
                    data.enforceInterface(DESCRIPTOR);
                    // The request comes first, behind a 1/0 presence flag, and the callback binder
                    // comes after it; this is exactly the order the Proxy writes, so changing one
                    // side alone misreads the other.
                    IDetectRequest request = data.readInt() != 0 ? IDetectRequest.CREATOR.createFromParcel(data) : null;
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.detect(request, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_support: {
                    data.enforceInterface(DESCRIPTOR);
                    int checkMode = data.readInt();
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.support(checkMode, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_translationText: {
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationRequest request = data.readInt() != 0 ? ITranslationRequest.CREATOR.createFromParcel(data) : null;
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.translationText(request, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startTranslation: {
                    data.enforceInterface(DESCRIPTOR);
                    String srcLang = data.readString();
                    String destLang = data.readString();
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.startTranslation(srcLang, destLang, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startVoiceTranslation: {
                    data.enforceInterface(DESCRIPTOR);
                    String srcLang = data.readString();
                    String destLang = data.readString();
                    // The Proxy sends the boolean as 1 or 0, and any nonzero int is read as true.
                    boolean feedBackFlag = data.readInt() != 0;
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.startVoiceTranslation(srcLang, destLang, feedBackFlag, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each audio chunk is copied into a new array, and a null chunk from the Proxy
                    // arrives as null because writeByteArray records it as a length of -1.
                    byte[] audio = data.createByteArray();
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.writeAudio(audio, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopTranslation: {
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.stopTranslation(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tts: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilt through ITTSRequest.CREATOR, which reads the text and then the
                    // language.
                    ITTSRequest request = data.readInt() != 0 ? ITTSRequest.CREATOR.createFromParcel(data) : null;
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.tts(request, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    this.cancel(sessionId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkServerVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int version = data.readInt();
                    // The result is computed before writeNoException, so a checkServerVersion that
                    // throws leaves no boolean in the reply.
                    boolean result = this.checkServerVersion(version);
                    reply.writeNoException();
                    // Written after the success marker because the Proxy calls readException
                    // before readInt; writing it first would make the Proxy read the boolean as
                    // the marker.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    // destroy carries no arguments and no callback, only the token.
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this table fall through to Binder.onTransact, which returns
                    // false for any code it does not handle itself.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: every method marshals its arguments into a pooled Parcel, sends them over
         * mRemote and waits for the engine's reply.
         */
        private static class Proxy implements ITranslationInterface {
            /**
             * The engine's binder; asBinder returns it, so this proxy can be passed on inside
             * another Parcel.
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
            public void init(ITranslationCallback callback) throws RemoteException {
                // Both Parcels are pooled and recycled in finally, even when transact or
                // readException throws, so neither may be used after return.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback as a binder reference, or null. For a Stub subclass
                    // asBinder is the object itself, so the engine's later calls on it arrive in
                    // that object's onTransact.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call, which returns only after the engine's
                    // init has returned and its reply has been written.
                    mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    // Rethrows in the client any exception the engine recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void detect(IDetectRequest request, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag: 1 followed by the request's fields, or a lone 0 for
                    // null, which the Stub turns back into a null request.
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_detect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void support(int checkMode, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(checkMode);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_support, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void translationText(ITranslationRequest request, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_translationText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startTranslation(String srcLang, String destLang, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The source language is written before the destination, and the Stub assigns
                    // them by position alone.
                    data.writeString(srcLang);
                    data.writeString(destLang);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startTranslation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startVoiceTranslation(String srcLang, String destLang, boolean feedBackFlag, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(srcLang);
                    data.writeString(destLang);
                    // Sent as an int, 1 or 0, which matches the Stub's nonzero test.
                    data.writeInt(feedBackFlag ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startVoiceTranslation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeAudio(byte[] audio, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The whole chunk is copied into the Parcel, so its size counts against the
                    // binder transaction limit, and an oversized chunk makes transact fail.
                    data.writeByteArray(audio);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_writeAudio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopTranslation(ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_stopTranslation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void tts(ITTSRequest request, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The request's text and language travel inside it, behind the presence flag,
                    // and the callback binder follows after them.
                    mRemote.transact(Stub.TRANSACTION_tts, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(int sessionId, ITranslationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    // The session id comes before the callback, which is the order the Stub's
                    // cancel case reads them.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkServerVersion(int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(version);
                    mRemote.transact(Stub.TRANSACTION_checkServerVersion, data, reply, 0);
                    // This must come before readInt, because the reply starts with the success or
                    // exception marker and only then holds the boolean.
                    reply.readException();
                    // Any nonzero int means true, which matches the Stub's 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token, yet like every other method it still waits for the
                    // engine's reply.
                    mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
