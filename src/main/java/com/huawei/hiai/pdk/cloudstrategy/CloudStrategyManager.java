/*
 * Routes cloud strategy calls (URL lookup, posting with headers and a client reset) to an
 * ICloudStrategy that is fetched from the core service on every call. setCoreService must be
 * called first; until then each call logs and does nothing further. grsSyncProcess and
 * resetOKHttpClient swallow remote errors, while postContainsMap lets RemoteException reach its
 * caller.
 */
package com.huawei.hiai.pdk.cloudstrategy;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

/**
 * Client side of the cloud strategy service: reaches ICloudStrategy through the core service
 * binder set with setCoreService. Without one, or when the core refuses, the answer is null.
 */
public class CloudStrategyManager {
    private static final String TAG = "CloudStrategyManager";
    private static final CloudStrategyManager INSTANCE = new CloudStrategyManager();
    /**
     * Replaced on each setCoreService call and read afresh by every request.
     */
    private ICoreService coreService;

    public static CloudStrategyManager getInstance() {
        return INSTANCE;
    }

    public void setCoreService(IBinder binder) {
        coreService = ICoreService.Stub.asInterface(binder);
    }

    /**
     * Returns null when no core service is set, and also when the core hands back a null binder,
     * since ICloudStrategy's asInterface maps null to null.
     */
    private ICloudStrategy getCloudStrategy() throws RemoteException {
        if (coreService == null) {
            HiAILog.e(TAG, "core service is not set");
            return null;
        }
        return ICloudStrategy.Stub.asInterface(coreService.getCloudStrategyBinder());
    }

    public String grsSyncProcess(String serviceKey, String transportService) {
        try {
            ICloudStrategy strategy = getCloudStrategy();
            return strategy == null ? null : strategy.grsSyncQueryUrl(serviceKey, transportService);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "grsSyncProcess failed");
            return null;
        }
    }

    /**
     * Unlike the other two methods, this one does not catch RemoteException. A missing service
     * still gives null.
     */
    public String postContainsMap(String url, String params, Map<String, String> headMap) throws RemoteException {
        ICloudStrategy strategy = getCloudStrategy();
        return strategy == null ? null : strategy.postContainsMap(url, params, headMap);
    }

    public void resetOKHttpClient() {
        try {
            ICloudStrategy strategy = getCloudStrategy();
            if (strategy != null) {
                strategy.resetOKHttpClient();
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "resetOKHttpClient failed");
        }
    }
}
