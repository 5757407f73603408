/*
 * Static front for one shared GrsClient that resolves service URLs by service name and key, either
 * blocking or through a callback. The other three methods use the shared client directly, so init
 * must have succeeded before any of them runs. Each init call replaces the client that all later
 * calls use.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;

public class GrsClientWrapper {
    private static final String TAG = "e";

    private static GrsClient grsClient;

    /**
     * A null callback is only logged. Otherwise the answer arrives later on the client's callback:
     * a failure passes the error code with a null URL, and success passes 0 with the URL.
     */
    public static void getAsyncUrl(String serviceName, String key, final IGrsCallback callback) {
        if (callback == null) {
            HiAILog.e(TAG, "grsCallback is null");
            return;
        }
        grsClient.ayncGetGrsUrl(serviceName, key, new IQueryUrlCallBack() {
            @Override
            public void onCallBackFail(int errorCode) {
                // onGrsResult can throw RemoteException; it is logged and not rethrown, so nothing
                // propagates back into the GRS client.
                try {
                    callback.onGrsResult(errorCode, null);
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "onCallBackFail occur RemoteException");
                }
            }

            @Override
            public void onCallBackSuccess(String url) {
                try {
                    callback.onGrsResult(0, url);
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "onCallBackSuccess occur RemoteException");
                }

            }
        });
    }

    /**
     * Forces the client's cached results to expire; GrsManager2 calls this when a lookup comes
     * back empty while the device is offline.
     */
    public static void expire() {
        grsClient.forceExpire();
    }

    /**
     * Each call builds a new client and replaces the previous one. A NullPointerException from the
     * constructor leaves any earlier client in place and answers false.
     */
    public static boolean init(Context context, String appName) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(appName);
        try {
            grsClient = new GrsClient(context, grsBaseInfo);
            return true;
        } catch (NullPointerException npe) {
            HiAILog.e(TAG, "init GrsClient failed");
            return false;
        }
    }

    /**
     * Blocks until the client answers; callers treat an empty or null result as no URL.
     */
    public static String getSyncUrl(String serviceName, String key) {
        String grsUrl = grsClient.synGetGrsUrl(serviceName, key);
        HiAILog.d(TAG, "testSynGetGrsUrlGRSIndependent get url is: " + grsUrl);
        return grsUrl;
    }
}
