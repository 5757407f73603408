/*
 * Chooses where a service URL comes from. grsSyncQueryUrl first tries a value cached in the
 * "grs_sp" preferences, then the bundled configuration through GrsConfigParser. Only if that
 * throws does it query GRS directly, and a successful local answer starts a background refresh of
 * the cache. The constructor initializes the IGrs component that every other method relies on. All
 * collaborators are fetched from Container on each call.
 */
package com.huawei.ids.core.cloud.grs;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.cloud.utils.IGrsCallback;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

/**
 * grs manager
 *
 */
public class GrsManager {
    /**
     * Entries are keyed by service name plus key with no separator: name "svc" and key "url" store
     * under "svcurl".
     */
    private static final String GRS_SP_NAME = "grs_sp";

    private static final String TAG = "GrsManager";

    private final ContextHolder mContext;

    /**
     * Constructor
     *
     * @param context Context
     */
    public GrsManager(ContextHolder context) {
        mContext = context;
        // Must precede any lookup, since Grs delegates to the client created here.
        Container.getCurrent().getComponent(IGrs.class).grsSdkInit(context);
    }

    /**
     * Run on the thread pool; the URL is discarded, and only the cache update from getServerUrlGrs
     * matters.
     */
    private void refreshGrsUrl(String grsServiceName, String grsServiceKey) {
        getServerUrlGrs(grsServiceName, grsServiceKey);
    }

    private String getServerUrlGrs(String grsServiceName, String grsServiceKey) {
        String serverUrlGrs = Container.getCurrent().getComponent(IGrs.class).syncGetGrsUrl(grsServiceName, grsServiceKey);
        // A non-blank URL is stored and returned even when the store reports failure.
        if (!StringUtils.isBlank(serverUrlGrs)) {
            boolean result = Container.getCurrent().getComponent(ISpUtil.class).
                    storePrefToSpecifiedSp(mContext, grsServiceName + grsServiceKey, serverUrlGrs, GRS_SP_NAME);
            if (result) {
                Logger.info(TAG, "update serverUrl for grs succeed");
            } else {
                Logger.warn(TAG, "update serverUrl for grs failed");
            }
            return serverUrlGrs;
        }
        Logger.error(TAG, "serverUrlGrs is null");
        // A blank result while offline expires the client's cache; while online the cache is left
        // as is.
        if (!Container.getCurrent().getComponent(INetworkUtil.class).isNetworkConnected(mContext)) {
            grsClear();
            Logger.debug(TAG, "clear grs cache");
        }
        return "";
    }

    private String getServerUrlLocal(String countryOrAreaCode, String grsServiceName, String grsServiceKey) {
        // The "" default makes a missing entry blank, so it falls through to the asset
        // configuration.
        String targetServerAddress = Container.getCurrent().getComponent(ISpUtil.class).
                getPrefFromSpecifiedSp(mContext, grsServiceName + grsServiceKey, GRS_SP_NAME, "");
        if (!StringUtils.isBlank(targetServerAddress)) {
            Logger.info(TAG, "get serverUrl from sp");
            return targetServerAddress;
        }
        Logger.info(TAG, "get serverUrl from asset");
        // May throw IdsException, which grsSyncQueryUrl catches to fall back to a live lookup.
        return GrsConfigParser.getInstance().getServerUrlLocal(countryOrAreaCode, grsServiceName, grsServiceKey);
    }

    /**
     * get grs asynchronously
     *
     * @param grsServiceName Grs service name
     * @param grsServiceKey  Grs service key
     * @param grsCallback    Grs callback
     */
    public void grsAsyncQueryUrl(String grsServiceName, String grsServiceKey, IGrsCallback grsCallback) {
        Container.getCurrent().getComponent(IGrs.class).asyncGetGrsUrl(grsServiceName, grsServiceKey, grsCallback);
    }

    /**
     * clear grs cache
     */
    public void grsClear() {
        Container.getCurrent().getComponent(IGrs.class).forceExpire();
    }

    /**
     * get country code
     *
     * @return Country code
     */
    public String grsGetCountryCode() {
        IGrs grs = Container.getCurrent().getComponent(IGrs.class);
        // Network state is read at call time and passed to the country-code lookup.
        return grs.getCountryCode(mContext, Container.getCurrent().getComponent(INetworkUtil.class).isNetworkConnected(mContext));
    }

    /**
     * get grs synchronously
     *
     * @param countryOrAreaCode country or area code
     * @param grsServiceName    Grs service name
     * @param grsServiceKey     Grs service key
     * @return Grs url
     */
    public String grsSyncQueryUrl(String countryOrAreaCode, String grsServiceName, String grsServiceKey) {
        String serverUrl;
        try {
            serverUrl = getServerUrlLocal(countryOrAreaCode, grsServiceName, grsServiceKey);
        } catch (IdsException idsException) {
            Logger.warn(TAG, "getServerUrlLocal failed:%s", idsException.getMessage());
            // The live lookup runs only on an exception; a blank or null asset result is returned
            // as is.
            serverUrl = getServerUrlGrs(grsServiceName, grsServiceKey);
            return serverUrl;
        }
        // refresh the cached url from the grs service in the background
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> refreshGrsUrl(grsServiceName, grsServiceKey));
        // Returns the cached or asset value at once; the refresh affects only later calls.
        return serverUrl;
    }
}
