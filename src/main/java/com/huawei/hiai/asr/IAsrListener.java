/*
 * Defines the nine callbacks that a speech recognizer sends back to its client. The client
 * implements Stub and passes its binder to IAsrService. The service side receives that binder
 * through IAsrListener.Stub.asInterface and calls these methods on a Proxy, which marshals each
 * call into a parcel under a numbered transaction code. Stub.onTransact runs in the client, checks
 * the interface token, reads the arguments in the order the Proxy wrote them and calls the
 * matching method. Every Proxy call is two-way, so the sender waits until the client's method
 * returns.
 */
package com.huawei.hiai.asr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of the speech recognizer, sent back to the client that handed this listener to IAsrService.
 */
public interface IAsrListener extends IInterface {
    void onInit(Bundle params) throws RemoteException;

    void onBeginningOfSpeech() throws RemoteException;

    void onRmsChanged(float rms) throws RemoteException;

    void onPartialResults(Bundle partialResults) throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onResults(Bundle results) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onLexiconUpdated(String lexiconName, int result) throws RemoteException;

    void onEvent(int eventType, Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IAsrListener {
        /**
         * This token is written first into every call's parcel and checked by enforceInterface
         * before any argument is read.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.asr.IAsrListener";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, from onInit at 0 through
         * onEvent at 8. The Stub and the Proxy must keep the same numbering, and inserting a
         * method in the middle would shift every later code.
         */
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onBeginningOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRmsChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPartialResults = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onEndOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onResults = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onLexiconUpdated = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process return
            // it directly, with no parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAsrListener asInterface(IBinder obj) {
            // A null binder, such as a listener the sender passed as null, yields a null listener.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Any binder not attached locally under DESCRIPTOR is wrapped in a Proxy, so calls on
            // it go through transact.
            return iin instanceof IAsrListener ? (IAsrListener) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before any enforceInterface because it carries no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onInit: {
                    data.enforceInterface(DESCRIPTOR);
                    // A Bundle argument may be null: a leading int of 1 means a Bundle follows and
                    // 0 means null, matching the Proxy's writeInt(1) or writeInt(0) before
                    // writeToParcel.
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onInit(params);
                    // This is written only after the callback returns, so an exception thrown by
                    // onInit never reaches this line.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBeginningOfSpeech: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onBeginningOfSpeech();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRmsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The level is read as a float because the Proxy writes it with writeFloat;
                    // any other read would misread the value.
                    float rms = data.readFloat();
                    this.onRmsChanged(rms);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPartialResults: {
                    data.enforceInterface(DESCRIPTOR);
                    // This uses the same presence flag as onInit, so a 0 gives a null
                    // partialResults.
                    Bundle partialResults = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onPartialResults(partialResults);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEndOfSpeech: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onEndOfSpeech();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResults: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle results = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResults(results);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The error code passes through as a raw int, and this interface attaches no
                    // meaning to it.
                    int error = data.readInt();
                    this.onError(error);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLexiconUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the Proxy's order: the name string first, then the int
                    // result.
                    String lexiconName = data.readString();
                    int result = data.readInt();
                    this.onLexiconUpdated(lexiconName, result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // eventType comes before the Bundle's presence flag, mirroring the Proxy,
                    // which writes the int first.
                    int eventType = data.readInt();
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onEvent(eventType, params);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the standard system
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsrListener {
            /**
             * This is the client's binder, and every callback is sent through it.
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
            public void onInit(Bundle params) throws RemoteException {
                // Each call takes two pooled parcels, one for the arguments and one for the reply,
                // and recycles both in finally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as the single int 0, so the Stub reads no Bundle body.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, so the sender blocks until the client's
                    // onInit has returned.
                    mRemote.transact(Stub.TRANSACTION_onInit, data, reply, 0);
                    // Rethrows an exception that the client side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBeginningOfSpeech() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This call has no arguments, so the parcel holds only the interface token.
                    mRemote.transact(Stub.TRANSACTION_onBeginningOfSpeech, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRmsChanged(float rms) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(rms);
                    mRemote.transact(Stub.TRANSACTION_onRmsChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This uses the same presence flag as onInit, so a null partialResults sends
                    // only the int 0.
                    if (partialResults != null) {
                        data.writeInt(1);
                        partialResults.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onPartialResults, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEndOfSpeech() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onEndOfSpeech, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResults(Bundle results) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // results uses the same int-then-Bundle layout as the other Bundle callbacks.
                    if (results != null) {
                        data.writeInt(1);
                        results.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onResults, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the int code is sent, and the Stub hands it to onError unchanged.
                    data.writeInt(error);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLexiconUpdated(String lexiconName, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order matters: the name goes first, then the result, which is the order
                    // the Stub reads them.
                    data.writeString(lexiconName);
                    data.writeInt(result);
                    mRemote.transact(Stub.TRANSACTION_onLexiconUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes before the Bundle's presence flag, which is the order the Stub
                    // reads them.
                    data.writeInt(eventType);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Like every callback here, this is a two-way call whose sender waits for
                    // onEvent to return in the client.
                    mRemote.transact(Stub.TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
