/*
 * Defines the plugin service over Binder: checking and installing plugins, mapping service ids to
 * plugin and split binder names and binders, a generic Bundle call, and registering or
 * unregistering update requests. A client wraps the service binder with Stub.asInterface. Each
 * Proxy method writes the interface token and then its arguments in a fixed order, makes a
 * blocking transact, rethrows any exception from the reply and reads the result. Stub.onTransact
 * reads the same arguments in the same order, calls the implementation, and writes a no-exception
 * marker followed by the result. Install calls carry an ILoadPluginCallback binder.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract IPluginService, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IPluginService extends IInterface {
    int checkPluginInstalled(List<PluginRequest> pluginRequests) throws RemoteException;

    void downloadInstallPlugin(List<PluginRequest> pluginRequests, String packageName, ILoadPluginCallback loadPluginCallback) throws RemoteException;

    IBinder getHostBinder() throws RemoteException;

    String getPluginName(int serviceId) throws RemoteException;

    List<String> getPluginNames(int[] serviceId) throws RemoteException;

    Bundle process(Bundle input) throws RemoteException;

    IBinder getSplitBinder(int serviceId) throws RemoteException;

    String getSplitBinderName(int serviceId) throws RemoteException;

    List<String> getSplitBinderNames(int[] serviceId) throws RemoteException;

    boolean isOpen(int serviceId) throws RemoteException;

    int[] registerUpdatePlugin(List<PluginRequest> pluginRequests, String loadPluginCallback) throws RemoteException;

    int[] registerUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException;

    void setOucDownloadStrategy(int strategy) throws RemoteException;

    void startInstallPlugin(List<PluginRequest> pluginRequests, String packageName, ILoadPluginCallback loadPluginCallback) throws RemoteException;

    int[] unregisterUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException;

    abstract class Stub extends Binder implements IPluginService {
        /**
         * Interface token sent first in every request and checked by enforceInterface; it also
         * keys the local lookup in asInterface, so it must be identical in client and service.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginservice.IPluginService";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, 0 through 14. A client and
         * a service built with different method lists would dispatch calls to the wrong method;
         * appending keeps existing codes unchanged.
         */
        static final int TRANSACTION_checkPluginInstalled_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_downloadInstallPlugin_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getHostBinder_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPluginName_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPluginNames_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_process_6 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getSplitBinder_7 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSplitBinderName_8 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getSplitBinderNames_9 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isOpen_10 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerUpdatePlugin_11 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_registerUpdatePluginV2_12 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setOucDownloadStrategy_13 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_startInstallPlugin_14 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unregisterUpdatePluginV2_15 = IBinder.FIRST_CALL_TRANSACTION + 14;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process Stub is returned as is, so its methods are called directly with no
            // parceling and arguments are passed by reference; any other binder gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPluginService ? (IPluginService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the switch with just the descriptor, as the Binder interface query
            // expects.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_checkPluginInstalled_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds each element with PluginRequest.CREATOR and
                    // returns null when the sender wrote a null list, so implementations receive
                    // null, not an empty list.
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    int result = checkPluginInstalled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_downloadInstallPlugin_2: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    String arg1 = data.readString();
                    // The callback binder is wrapped with ILoadPluginCallback.Stub.asInterface: a
                    // null binder gives a null callback, and a binder from another process becomes
                    // a Proxy whose calls are oneway.
                    ILoadPluginCallback arg2 = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    downloadInstallPlugin(arg0, arg1, arg2);
                    // The reply carries only the no-exception marker, so the client's call returns
                    // when the implementation returns; anything reported afterwards can only
                    // arrive through the callback binder.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getHostBinder_3: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getHostBinder();
                    reply.writeNoException();
                    // A binder reference, possibly null, is written rather than data; the client
                    // gets a proxy to it or, if it lives in the client's process, the local
                    // object.
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getPluginName_4: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // The service id is read as a plain int; the name returned may be null, and
                    // writeString passes null through.
                    String result = getPluginName(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginNames_5: {
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray returns null when the client sent a null array; the returned
                    // string list is written element by element and may also be null.
                    int[] arg0 = data.createIntArray();
                    List<String> result = getPluginNames(arg0);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_process_6: {
                    data.enforceInterface(DESCRIPTOR);
                    // The input Bundle is prefixed by a presence flag: 0 means null, 1 means a
                    // Bundle follows; the result goes back with the same flag.
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = process(arg0);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSplitBinder_7: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    IBinder result = getSplitBinder(arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getSplitBinderName_8: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String result = getSplitBinderName(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSplitBinderNames_9: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] arg0 = data.createIntArray();
                    // Same array-in, string-list-out layout as getPluginNames, under its own code.
                    List<String> result = getSplitBinderNames(arg0);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_isOpen_10: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = isOpen(arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerUpdatePlugin_11: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    // The second argument is a plain string, read after the list in the order the
                    // Proxy writes it.
                    String arg1 = data.readString();
                    int[] result = registerUpdatePlugin(arg0, arg1);
                    // The int array result is written with its length first; a null array is
                    // written as -1 and read back as null by createIntArray.
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_registerUpdatePluginV2_12: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as registerUpdatePlugin, but elements are rebuilt with
                    // PluginRequestV2.CREATOR; the returned int array may be null.
                    List<PluginRequestV2> arg0 = data.createTypedArrayList(PluginRequestV2.CREATOR);
                    String arg1 = data.readString();
                    int[] result = registerUpdatePluginV2(arg0, arg1);
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_setOucDownloadStrategy_13: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // Takes only the int; the implementation's outcome is not reported back beyond
                    // success or an exception.
                    setOucDownloadStrategy(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startInstallPlugin_14: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same wire layout as downloadInstallPlugin (list, package name, callback
                    // binder); only the transaction code tells the two apart.
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    String arg1 = data.readString();
                    ILoadPluginCallback arg2 = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    startInstallPlugin(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterUpdatePluginV2_15: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the same list and string layout that registerUpdatePluginV2 uses, so
                    // one set of requests and one callback string can be passed to both.
                    List<PluginRequestV2> arg0 = data.createTypedArrayList(PluginRequestV2.CREATOR);
                    String arg1 = data.readString();
                    int[] result = unregisterUpdatePluginV2(arg0, arg1);
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling instead of being answered
                    // here.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper: every method is a synchronous two-way transact, so the calling
         * thread blocks until the service replies or the transact throws.
         */
        private static class Proxy implements IPluginService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder it wraps, so passing this Proxy on across Binder
                // forwards the original service reference.
                return remote;
            }

            @Override
            public int checkPluginInstalled(List<PluginRequest> pluginRequests) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes a -1 length for a null list, which the service reads
                    // back as null.
                    data.writeTypedList(pluginRequests);
                    remote.transact(TRANSACTION_checkPluginInstalled_1, data, reply, 0);
                    // readException must come before the result: it consumes the marker and
                    // rethrows an exception the service wrote instead of a result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycled in finally on every path, including a failed transact; the int was
                    // already read, so nothing refers to the reply afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadInstallPlugin(List<PluginRequest> pluginRequests, String packageName, ILoadPluginCallback loadPluginCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(pluginRequests);
                    data.writeString(packageName);
                    // Sends the callback's binder, or null when no callback is given; a local Stub
                    // travels as a reference the service can call back on.
                    data.writeStrongBinder(loadPluginCallback != null ? loadPluginCallback.asBinder() : null);
                    remote.transact(TRANSACTION_downloadInstallPlugin_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getHostBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHostBinder_3, data, reply, 0);
                    reply.readException();
                    // readStrongBinder returns null when the service wrote null.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginName(int serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    // One int id in, one string out; the id is not checked on this side.
                    remote.transact(TRANSACTION_getPluginName_4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPluginNames(int[] serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(serviceId);
                    remote.transact(TRANSACTION_getPluginNames_5, data, reply, 0);
                    reply.readException();
                    // createStringArrayList returns null if the service wrote a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle process(Bundle input) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag before the Bundle so the service can tell a null
                    // input from an empty one.
                    if (input != null) {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_process_6, data, reply, 0);
                    reply.readException();
                    // The reply uses the same flag: 0 gives null, otherwise the Bundle is rebuilt
                    // through Bundle.CREATOR.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getSplitBinder(int serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    remote.transact(TRANSACTION_getSplitBinder_7, data, reply, 0);
                    reply.readException();
                    // Same binder handling as getHostBinder, keyed by service id; the result may
                    // be null.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSplitBinderName(int serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    remote.transact(TRANSACTION_getSplitBinderName_8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getSplitBinderNames(int[] serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(serviceId);
                    remote.transact(TRANSACTION_getSplitBinderNames_9, data, reply, 0);
                    reply.readException();
                    // Same handling as getPluginNames: an id array goes out and a possibly null
                    // string list comes back.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOpen(int serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    remote.transact(TRANSACTION_isOpen_10, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] registerUpdatePlugin(List<PluginRequest> pluginRequests, String loadPluginCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(pluginRequests);
                    data.writeString(loadPluginCallback);
                    remote.transact(TRANSACTION_registerUpdatePlugin_11, data, reply, 0);
                    reply.readException();
                    // createIntArray returns null if the service wrote a null array, so callers
                    // must allow for it.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] registerUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(pluginRequests);
                    data.writeString(callback);
                    remote.transact(TRANSACTION_registerUpdatePluginV2_12, data, reply, 0);
                    reply.readException();
                    // Same possibly null int array result as registerUpdatePlugin, under the V2
                    // code.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOucDownloadStrategy(int strategy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(strategy);
                    remote.transact(TRANSACTION_setOucDownloadStrategy_13, data, reply, 0);
                    // No result is read, but readException still runs, so a failure on the service
                    // side still reaches the caller as an exception, unlike the oneway callback
                    // calls.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startInstallPlugin(List<PluginRequest> pluginRequests, String packageName, ILoadPluginCallback loadPluginCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(pluginRequests);
                    data.writeString(packageName);
                    // Identical to downloadInstallPlugin except for the transaction code.
                    data.writeStrongBinder(loadPluginCallback != null ? loadPluginCallback.asBinder() : null);
                    remote.transact(TRANSACTION_startInstallPlugin_14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] unregisterUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The list and string go out in the order the Stub's unregisterUpdatePluginV2
                    // case reads them.
                    data.writeTypedList(pluginRequests);
                    data.writeString(callback);
                    remote.transact(TRANSACTION_unregisterUpdatePluginV2_15, data, reply, 0);
                    reply.readException();
                    // Returns whatever array the service wrote, possibly null; as with
                    // registerUpdatePluginV2, the parcels are recycled only after it is read.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
