/*
 * Bound Android service that gives car-side clients one binder interface over the DDS,
 * resource-copy and account adapters. onBind runs the initialization that matches the intent
 * action and returns a new stub. Each stub call forwards to a static method of the matching
 * adapter class.
 */
package com.huawei.ids.adapter.car;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.ids.adapter.ICarAdapter;
import com.huawei.ids.adapter.IDdsCallBack;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.util.IdsEnvInitUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;

/**
 * Car AdapterService
 */
public class CarAdapterService extends Service {
    private static final String TAG = "CarAdapterService";

    @Override
    public IBinder onBind(Intent intent) {
        // Logger setup runs on every bind, before anything is logged here.
        IdsEnvInitUtil.initLogger();
        Logger.info(TAG, "service onBind");
        // A null binder is returned for a missing intent, a missing action or an unknown action,
        // and then the bind gives the client no interface.
        if (intent == null) {
            Logger.warn(TAG, "invalid call without intent");
            return null;
        }

        final String action = intent.getAction();
        Logger.info(TAG, "getAction:%s", action);
        if (action == null) {
            return null;
        }
        switch (action) {
            // Both actions share the account initialization; every action returns the same stub
            // type, which exposes all adapter methods without checking which initialization ran.
            case "com.huawei.ids.car.intent.authInfo":
            case "com.huawei.ids.car.intent.hwid":
                CarHwIdAdapter.initHwIdInfoManager(this);
                return new CarAdapterStub();
            case "com.huawei.ids.car.intent.copyRes":
                CarResourceAdapter.initCopyRes(this);
                return new CarAdapterStub();
            case "com.huawei.ids.car.intent.initDds":
                CarDdsAdapter.initDds(this);
                return new CarAdapterStub();
            default:
                return null;
        }
    }

    /**
     * Inner class with no state of its own; all behavior lives in the static adapter classes.
     */
    private class CarAdapterStub extends ICarAdapter.Stub {
        @Override
        public List<String> getDdsStoreIds() throws RemoteException {
            Logger.info(TAG, "getDdsStoreIds");
            return CarDdsAdapter.getDdsStoreIds();

        }

        @Override
        public boolean isDdsKvManagerExist() throws RemoteException {
            Logger.info(TAG, "isDdsKvManagerExist");
            return CarDdsAdapter.isDdsKvManagerExist();
        }

        @Override
        public String callDds(String dataType, String inputArg, IDdsCallBack callback) throws RemoteException {
            Logger.info(TAG, "callDds:%s", dataType);
            return CarDdsAdapter.callDds(dataType, inputArg, callback);
        }

        @Override
        public void copyRes(String type, String fileName) throws RemoteException {
            Logger.info(TAG, "copyRes:%s", type);
            CarResourceAdapter.copyRes(type, fileName);
        }

        @Override
        public String getAuthInfo() {
            // An IdsException while fetching or serializing the auth info is turned into an empty
            // string, so the failure reason does not cross the binder.
            try {
                Logger.info(TAG, "getAuthInfo");
                return GsonUtil.parseObjectToStr(CarHwIdAdapter.getHwIdAuthInfo());
            } catch (IdsException e) {
                Logger.info(TAG, "getAuthInfo Exception");
                return "";
            }
        }

        @Override
        public String getHwUid() {
            // Same pattern: an IdsException yields an empty string rather than an error for the
            // caller.
            try {
                Logger.info(TAG, "getHwUid");
                return CarHwIdAdapter.getHwUid();
            } catch (IdsException e) {
                Logger.info(TAG, "getHwUid Exception");
                return "";
            }
        }
    }
}
