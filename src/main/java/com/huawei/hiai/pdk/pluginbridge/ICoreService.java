/*
 * Defines a binder contract for a plugin core service and holds both ends of it: Stub, which a
 * service subclasses to receive calls, and Proxy, which callers use to send them. A caller gets an
 * ICoreService from Stub.asInterface. That returns the local object when the binder lives in the
 * same process and otherwise wraps the binder in a Proxy. Each Proxy method writes the interface
 * token and its arguments into a Parcel, sends a synchronous transaction with a fixed code and
 * unpacks the reply. Stub.onTransact reads the same fields in the same order, calls the subclass
 * method and writes the result back. The transaction codes and the field order of each method form
 * the wire format, so both sides must be built from matching definitions.
 */
package com.huawei.hiai.pdk.pluginbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import java.util.List;

/**
 * Binder contract ICoreService, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface ICoreService extends IInterface {
    /**
     * Sends the request list and then the package name, and returns the int array the service
     * writes back. The array can be null when the service returns null, since writeIntArray and
     * createIntArray carry null through.
     */
    int[] registerUpdatePlugin(List<PluginRequest> requests, String pkgName) throws RemoteException;

    /**
     * Has the same wire shape as registerUpdatePlugin, but the list holds PluginRequestV2 entries
     * and travels under its own transaction code.
     */
    int[] unregisterUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException;

    /**
     * Uses the same list-then-package field order as the other two register calls, with
     * PluginRequestV2 entries and a distinct code.
     */
    int[] registerUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException;

    /**
     * Only the request list is sent, with no package name, and the single int the service writes
     * is returned unchanged.
     */
    int checkPluginInstalled(List<PluginRequest> requests) throws RemoteException;

    /**
     * Returns once the service's method returns, because the transaction is synchronous. Anything
     * the service reports later can only come back through the callback, which is sent as a strong
     * binder reference the service can call into.
     */
    void downloadInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback) throws RemoteException;

    /**
     * Has the same arguments and wire layout as downloadInstallPlugin and differs only in its
     * transaction code.
     */
    void startInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback) throws RemoteException;

    /**
     * This and the other get...Binder methods send no arguments and return a raw IBinder, which
     * may be null if the service writes none. Callers must wrap it with the matching interface's
     * asInterface themselves.
     */
    IBinder getReportCoreBinder() throws RemoteException;

    IBinder getCloudStrategyBinder() throws RemoteException;

    IBinder getHealthCoreBinder() throws RemoteException;

    IBinder getDataServiceBinder() throws RemoteException;

    IBinder getModelCoreBinder() throws RemoteException;

    IBinder getResPackageCoreBinder() throws RemoteException;

    IBinder getDispatchServiceBinder() throws RemoteException;

    IBinder getTaskServiceBinder() throws RemoteException;

    IBinder getUpgradeStrategyBinder() throws RemoteException;

    /**
     * The pluginId is sent as one int, and the returned binder is whatever the service maps that
     * id to, or null.
     */
    IBinder getSplitBinder(int pluginId) throws RemoteException;

    /**
     * The result may be null, since a Parcel string carries null through.
     */
    String getSplitBinderName(int pluginId) throws RemoteException;

    String getPluginName(int pluginId) throws RemoteException;

    /**
     * The ids travel as one int array and come back as a list of strings. A null array is sent as
     * null, and a null list from the service arrives as null.
     */
    List<String> getSplitBinderNames(int[] ids) throws RemoteException;

    List<String> getPluginNames(int[] ids) throws RemoteException;

    /**
     * The boolean crosses as an int: the Stub writes 1 or 0, and the Proxy treats any non-zero
     * value as true.
     */
    boolean isOpen(int pluginId) throws RemoteException;

    /**
     * No result comes back, but the call still waits for the reply, so an exception the service
     * reports reaches the caller.
     */
    void setOucDownloadStrategy(int strategy) throws RemoteException;

    IBinder getPluginLabelBinder() throws RemoteException;

    /**
     * This is the last method in the contract, and its code, FIRST_CALL_TRANSACTION + 23, is the
     * highest one the Stub handles.
     */
    IBinder getAccountBinder() throws RemoteException;

    /**
     * Server-side base class. A service extends it, implements the ICoreService methods and hands
     * this object out as its binder. Incoming transactions are decoded in onTransact and
     * dispatched to those methods.
     */
    abstract class Stub extends Binder implements ICoreService {
        /**
         * Interface token written at the head of every request and checked by enforceInterface on
         * receipt. The client and server strings must be identical, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginbridge.ICoreService";

        /**
         * Codes run upward from FIRST_CALL_TRANSACTION in declaration order, and they are how
         * Proxy and onTransact agree on which method a transaction means. Renumbering or
         * reordering them on one side only would route calls to the wrong method.
         */
        static final int TRANSACTION_registerUpdatePlugin_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterUpdatePluginV2_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerUpdatePluginV2_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkPluginInstalled_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_downloadInstallPlugin_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startInstallPlugin_6 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getReportCoreBinder_7 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCloudStrategyBinder_8 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getHealthCoreBinder_9 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getDataServiceBinder_10 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getModelCoreBinder_11 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getResPackageCoreBinder_12 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getDispatchServiceBinder_13 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getTaskServiceBinder_14 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getUpgradeStrategyBinder_15 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getSplitBinder_16 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getSplitBinderName_17 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getPluginName_18 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getSplitBinderNames_19 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getPluginNames_20 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_isOpen_21 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setOucDownloadStrategy_22 = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getPluginLabelBinder_23 = IBinder.FIRST_CALL_TRANSACTION + 22;
        /**
         * With FIRST_CALL_TRANSACTION equal to 1, this last code is 1 + 23 = 24, matching the
         * numeric suffix each constant name carries.
         */
        static final int TRANSACTION_getAccountBinder_24 = IBinder.FIRST_CALL_TRANSACTION + 23;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only for an in-process binder whose
            // descriptor matches. For a remote binder it returns null and a Proxy is built, so
            // in-process calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICoreService ? (ICoreService) iin : new Proxy(obj);
        }

        /**
         * The Stub is itself the binder, so asBinder returns this.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case follows one pattern: check the token, read the arguments in the order Proxy
         * wrote them, call the implementation, write the no-exception marker and then the result.
         * Returning true tells Binder the code was handled.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query. It is answered here,
            // before the switch and without a token check, by writing DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerUpdatePlugin_1: {
                    // enforceInterface throws SecurityException if the leading token is not
                    // DESCRIPTOR, which stops a parcel meant for another interface from being read
                    // as this method's arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds each entry with PluginRequest.CREATOR. A list
                    // written as null arrives as null, so the implementation must accept that.
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    String arg1 = data.readString();
                    int[] result = registerUpdatePlugin(arg0, arg1);
                    // The marker must come before the result, because Proxy calls readException
                    // first and only then reads the payload. If the implementation throws, neither
                    // the marker nor the result is written here.
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_unregisterUpdatePluginV2_2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses PluginRequestV2.CREATOR, so the parcel must hold V2 entries; reading
                    // them with the V1 creator would misparse the rest of the stream.
                    List<PluginRequestV2> arg0 = data.createTypedArrayList(PluginRequestV2.CREATOR);
                    String arg1 = data.readString();
                    int[] result = unregisterUpdatePluginV2(arg0, arg1);
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_registerUpdatePluginV2_3: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequestV2> arg0 = data.createTypedArrayList(PluginRequestV2.CREATOR);
                    String arg1 = data.readString();
                    int[] result = registerUpdatePluginV2(arg0, arg1);
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_checkPluginInstalled_4: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    // Only one argument is read, mirroring Proxy, which writes no package name for
                    // this code.
                    int result = checkPluginInstalled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_downloadInstallPlugin_5: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    String arg1 = data.readString();
                    // The callback is read as a strong binder. The Proxy writes a null binder when
                    // the caller passes no callback, so the binder read here may be null.
                    ILoadPluginCallback arg2 = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    // The reply is written only after the implementation returns, so the calling
                    // thread stays blocked for however long this method runs.
                    downloadInstallPlugin(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startInstallPlugin_6: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginRequest> arg0 = data.createTypedArrayList(PluginRequest.CREATOR);
                    String arg1 = data.readString();
                    ILoadPluginCallback arg2 = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    startInstallPlugin(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getReportCoreBinder_7: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getReportCoreBinder();
                    reply.writeNoException();
                    // writeStrongBinder passes a live reference, and a null result is written as a
                    // null binder that the client reads back as null.
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getCloudStrategyBinder_8: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getCloudStrategyBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getHealthCoreBinder_9: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getHealthCoreBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getDataServiceBinder_10: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getDataServiceBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getModelCoreBinder_11: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getModelCoreBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getResPackageCoreBinder_12: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getResPackageCoreBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getDispatchServiceBinder_13: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getDispatchServiceBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getTaskServiceBinder_14: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getTaskServiceBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getUpgradeStrategyBinder_15: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getUpgradeStrategyBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getSplitBinder_16: {
                    data.enforceInterface(DESCRIPTOR);
                    // The plugin id is the only argument for this code and is read as a single
                    // int.
                    int arg0 = data.readInt();
                    IBinder result = getSplitBinder(arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getSplitBinderName_17: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String result = getSplitBinderName(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginName_18: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String result = getPluginName(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSplitBinderNames_19: {
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray reads a length and then that many ints. A length of -1,
                    // written for a null array, gives null.
                    int[] arg0 = data.createIntArray();
                    List<String> result = getSplitBinderNames(arg0);
                    reply.writeNoException();
                    // writeStringList writes the count and then each string, so both null entries
                    // and a null list survive the trip.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPluginNames_20: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] arg0 = data.createIntArray();
                    List<String> result = getPluginNames(arg0);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_isOpen_21: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = isOpen(arg0);
                    reply.writeNoException();
                    // Booleans are sent as ints: for example, true becomes 1, and Proxy.isOpen
                    // reads 1 back as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setOucDownloadStrategy_22: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // Nothing is written after the marker because the method returns void.
                    setOucDownloadStrategy(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPluginLabelBinder_23: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getPluginLabelBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getAccountBinder_24: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getAccountBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the platform's own codes
                // and returns false for anything else, telling the caller the transaction was not
                // recognised.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. It holds only
         * the remote binder and turns every method call into one synchronous transaction.
         */
        private static class Proxy implements ICoreService {
            /**
             * This is the only state, shared by all calls and never replaced, so once the remote
             * process is gone every later call fails with a RemoteException.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this object, so code that needs the
             * binder itself gets the real one.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int[] registerUpdatePlugin(List<PluginRequest> requests, String pkgName) throws RemoteException {
                // Parcels come from a shared pool. Both are returned in the finally block, so an
                // exception from transact or readException doesn't leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so that enforceInterface on the receiving side finds it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The fields are written in the order the Stub reads them: the request list,
                    // then the package name.
                    data.writeTypedList(requests);
                    data.writeString(pkgName);
                    // Flag 0 makes this a two-way call, so the thread blocks until the service has
                    // filled the reply.
                    remote.transact(TRANSACTION_registerUpdatePlugin_1, data, reply, 0);
                    // readException rethrows an exception the service reported in the reply, and
                    // only when none was reported does the result read below run.
                    reply.readException();
                    // A null array from the service comes back as null here.
                    return reply.createIntArray();
                } finally {
                    // Neither parcel may be touched after it is recycled, since the pool can hand
                    // it to another call.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] unregisterUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(requests);
                    data.writeString(pkgName);
                    remote.transact(TRANSACTION_unregisterUpdatePluginV2_2, data, reply, 0);
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] registerUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(requests);
                    data.writeString(pkgName);
                    remote.transact(TRANSACTION_registerUpdatePluginV2_3, data, reply, 0);
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int checkPluginInstalled(List<PluginRequest> requests) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(requests);
                    remote.transact(TRANSACTION_checkPluginInstalled_4, data, reply, 0);
                    reply.readException();
                    // The int is returned unchanged, and what particular values mean is set by the
                    // service.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(requests);
                    data.writeString(pkgName);
                    // A null callback is sent as a null binder rather than dereferenced, so
                    // passing null is allowed on this side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_downloadInstallPlugin_5, data, reply, 0);
                    // There is no result to read, but the call still blocks for the reply so that
                    // exceptions from the service are rethrown here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(requests);
                    data.writeString(pkgName);
                    // Null handling is the same as in downloadInstallPlugin: no callback means a
                    // null binder in the parcel.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startInstallPlugin_6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getReportCoreBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getReportCoreBinder_7, data, reply, 0);
                    reply.readException();
                    // readStrongBinder returns a proxy for a binder from another process, the
                    // local object for a binder from this process, or null.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getCloudStrategyBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCloudStrategyBinder_8, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getHealthCoreBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHealthCoreBinder_9, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getDataServiceBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDataServiceBinder_10, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getModelCoreBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getModelCoreBinder_11, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getResPackageCoreBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getResPackageCoreBinder_12, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getDispatchServiceBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDispatchServiceBinder_13, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getTaskServiceBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTaskServiceBinder_14, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getUpgradeStrategyBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUpgradeStrategyBinder_15, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getSplitBinder(int pluginId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The id is the only argument and matches the single readInt in the Stub's
                    // case for this code.
                    data.writeInt(pluginId);
                    remote.transact(TRANSACTION_getSplitBinder_16, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSplitBinderName(int pluginId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pluginId);
                    remote.transact(TRANSACTION_getSplitBinderName_17, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginName(int pluginId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pluginId);
                    remote.transact(TRANSACTION_getPluginName_18, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getSplitBinderNames(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray writes the length and then the values, and a null array is
                    // written with length -1.
                    data.writeIntArray(ids);
                    remote.transact(TRANSACTION_getSplitBinderNames_19, data, reply, 0);
                    reply.readException();
                    // createStringArrayList returns a new list, or null when the service sent a
                    // null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPluginNames(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    remote.transact(TRANSACTION_getPluginNames_20, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOpen(int pluginId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pluginId);
                    remote.transact(TRANSACTION_isOpen_21, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, which matches the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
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
                    remote.transact(TRANSACTION_setOucDownloadStrategy_22, data, reply, 0);
                    // readException is called even though nothing is returned, so a failure in the
                    // service surfaces here instead of being lost.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getPluginLabelBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPluginLabelBinder_23, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getAccountBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAccountBinder_24, data, reply, 0);
                    reply.readException();
                    // This is the last call in the Proxy. Its code must stay equal to the one the
                    // Stub's switch expects, FIRST_CALL_TRANSACTION + 23.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
