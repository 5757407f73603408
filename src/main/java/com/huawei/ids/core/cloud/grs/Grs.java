/*
 * Adapts the GRS client library to the IGrs interface: grsSdkInit builds one static GrsClient, and
 * the URL lookups and forceExpire all delegate to it. grsSdkInit must therefore run before any of
 * them, or they dereference a null client. asyncGetGrsUrl turns the library's two callbacks into a
 * single IGrsCallback call carrying a status code. getCountryCode asks GrsApi for a country code
 * and reduces every failure or placeholder value to an empty string.
 */
package com.huawei.ids.core.cloud.grs;

import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;
import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;
import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.cloud.utils.IGrsCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Grs proxy
 *
 */
public class Grs implements IGrs {
    /**
     * A country code equal to this value is rejected exactly like an empty one.
     */
    private static final String DEFAULT_COUNTRY_CODE = "UNKNOWN";

    private static final String TAG = "Grs";

    /**
     * Static, so every Grs instance shares one client; each grsSdkInit call replaces it.
     */
    private static GrsClient grsClient;

    @Override
    public void asyncGetGrsUrl(String serviceName, String serviceKey, IGrsCallback grsCallback) {
        // Without a callback there is nowhere to deliver the result, so the lookup is not started.
        if (grsCallback == null) {
            Logger.error(TAG, "grsCallback is null");
            return;
        }
        grsClient.ayncGetGrsUrl(serviceName, serviceKey, new IQueryUrlCallBack() {
            @Override
            public void onCallBackFail(int status) {
                // Failure forwards the library's status with a null URL.
                grsCallback.onGrsResult(status, null);
            }

            @Override
            public void onCallBackSuccess(String grsUrl) {
                // Success is reported as status 0, so callers can test for 0 to know the URL is
                // present.
                grsCallback.onGrsResult(0, grsUrl);
            }
        });
    }

    @Override
    public void forceExpire() {
        grsClient.forceExpire();
    }

    @Override
    public String getCountryCode(ContextHolder contextHolder, boolean isNetworkConnected) {
        if (contextHolder == null) {
            Logger.error(TAG, "context is null");
            return "";
        }
        String countryCode;
        try {
            CountryCodeBean countryCodeBean = GrsApi.getCountryCode(AndroidContext.getContext(contextHolder), isNetworkConnected);
            Logger.info(TAG, "countryCodeBean CountrySource is:" + countryCodeBean.getCountrySource());
            countryCode = countryCodeBean.getCountryCode();
            // Example: a code of "" or "UNKNOWN" both make this method return "".
            if (TextUtils.isEmpty(countryCode) || DEFAULT_COUNTRY_CODE.equals(countryCode)) {
                Logger.error(TAG, "countryCode is invalid");
                return "";
            }
        } catch (IdsException e) {
            // Only IdsException is caught here; other exceptions from GrsApi reach the caller.
            Logger.error(TAG, "get country code failed:" + e.getMessage());
            return "";
        }
        return countryCode;
    }

    @Override
    public void grsSdkInit(ContextHolder context) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName("hiai");
        // The client is built from EnvironmentUtil's application context with a fixed app name,
        // not from the passed holder.
        grsClient = new GrsClient(EnvironmentUtil.getAppContext(), grsBaseInfo);
    }

    @Override
    public String syncGetGrsUrl(String serviceName, String serviceKey) {
        // Blocking lookup; GrsManager treats a blank result as failure.
        return grsClient.synGetGrsUrl(serviceName, serviceKey);
    }
}
