/*
 * Implements the ICloudStrategy binder by forwarding each remote call to one of two helpers: URL
 * lookup, cache clearing and initialisation go to the GrsManager2 singleton, while HTTP posting
 * and client reset go to UrlUtil2. The class keeps no state of its own, so any state shared
 * between calls lives in those helpers. The two post methods catch IOException and return null, so
 * a remote caller gets a null result instead of an exception.
 */
package com.huawei.hiai.core.cloud;

import android.os.RemoteException;

import com.huawei.hiai.hiaid.hiaid.galnorix.GrsManager2;
import com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy;
import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.UrlUtil2;

import java.io.IOException;
import java.util.Map;

public class CloudStrategyService extends ICloudStrategy.Stub {
    @Override
    public void grsAsyccQueryUrl(String serviceKey, String transportService, IGrsCallback callback)
            throws RemoteException {
        HiAILog.i("CloudStrategyBinder", "grsAsyncQueryUrl ");
        // The URL is handed to the supplied callback instead of being returned, unlike
        // grsSyncQueryUrl.
        GrsManager2.getInstance().requestUrl(serviceKey, transportService, callback);
    }

    @Override
    public void grsClear() throws RemoteException {
        HiAILog.i("CloudStrategyBinder", "grsClear ");
        GrsManager2.getInstance().clearCache();
    }

    @Override
    public void grsInit() throws RemoteException {
        HiAILog.i("CloudStrategyBinder", "grsInit ");
        // Initialises with the application context from AppContextHolder, not with any context of
        // the remote caller.
        GrsManager2.getInstance().init(AppContextHolder.getAppContext());
    }

    @Override
    public String grsSyncQueryUrl(String serviceKey, String transportService) throws RemoteException {
        HiAILog.i("CloudStrategyBinder", "grsSyncQueryUrl ");
        return GrsManager2.getInstance().getServerUrl(serviceKey, transportService);
    }

    @Override
    public void resetOKHttpClient() throws RemoteException {
        HiAILog.i("CloudStrategyBinder", "resetHttpClient ");
        UrlUtil2.resetOkHttpClient();
    }

    @Override
    public String post(String url, String params) throws RemoteException {
        // A failed request comes back to the binder caller as null, so callers must treat null as
        // an I/O failure.
        try {
            return UrlUtil2.post(url, params);
        } catch (IOException e) {
            HiAILog.e("CloudStrategyBinder", "method: post error");
            return null;
        }
    }

    @Override
    public String postContainsMap(String url, String params, Map<String, String> headMap) throws RemoteException {
        try {
            return UrlUtil2.postContainsMap(url, params, headMap);
        } catch (IOException e) {
            HiAILog.e("CloudStrategyBinder", "method: postContainsMap error");
            return null;
        }
    }
}
