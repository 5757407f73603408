package com.huawei.ids.core.cloud.grs;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.cloud.utils.IGrsCallback;

/**
 * Grs interface definition
 *
 */
public interface IGrs {
    /**
     * get grs asynchronously
     *
     * @param grsServiceName Grs service name
     * @param grsServiceKey  Grs service key
     * @param grsCallback    Grs callback
     */
    void asyncGetGrsUrl(String grsServiceName, String grsServiceKey, IGrsCallback grsCallback);

    /**
     * clear grs cache
     */
    void forceExpire();

    /**
     * get country code
     *
     * @param contextHolder Context
     * @param isNetworkConnected Network connect flag
     * @return Country code
     */
    String getCountryCode(ContextHolder contextHolder, boolean isNetworkConnected);

    /**
     * grs sdk init
     *
     * @param contextHolder Context
     */
    void grsSdkInit(ContextHolder contextHolder);

    /**
     * get grs synchronously
     *
     * @param grsServiceName Grs service name
     * @param grsServiceKey  Grs service key
     * @return Grs url
     */
    String syncGetGrsUrl(String grsServiceName, String grsServiceKey);
}
