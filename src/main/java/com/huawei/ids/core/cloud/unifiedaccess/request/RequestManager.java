/*
 * Builds an AccessInfo from a RequestMessage, device data and the app's key pair, then posts the
 * JSON body through the container's IUnifiedAccess and returns its reply text. Every collaborator
 * is looked up in the current Container at call time, so the components registered at that moment
 * are the ones used. The environment string decides the GRS service key through getGrsServiceKey,
 * which the url getter uses as well.
 */
package com.huawei.ids.core.cloud.unifiedaccess.request;

import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.cloud.unifiedaccess.AccessConstants;
import com.huawei.ids.core.cloud.unifiedaccess.AccessInfo;
import com.huawei.ids.core.cloud.unifiedaccess.IUnifiedAccess;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;

/**
 * Sends business requests to the unified access server through IUnifiedAccess, which adds the
 * token and the access headers. The environment of a request picks the GRS service key.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";

    private static final String ENV_MASTER = "master";

    private static final String ENV_DEV = "dev";

    /**
     * post json to the access server
     *
     * @param requestMessage what the request is
     * @param json request body
     * @return the reply's json text
     * @throws IdsException bad input, or IO_EXCEPTION when the server can't be reached
     */
    public String postJsonResult(RequestMessage requestMessage, String json) throws IdsException {
        // Both inputs are checked before any component is fetched, so a null never reaches the
        // builder.
        if (requestMessage == null || json == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "requestMessage or json is null");
        }
        IRequestAuthKey authKey = Container.getCurrent().getComponent(IRequestAuthKey.class);
        ISystemUtil systemUtil = Container.getCurrent().getComponent(ISystemUtil.class);
        // A blank sender falls back to DEFAULT_SENDER; the url suffix, message name and receiver
        // are passed on as they are.
        AccessInfo accessInfo = AccessInfo.builder()
                .suffixUrl(requestMessage.getAsUrl())
                .messageName(requestMessage.getMessageName())
                .receiver(requestMessage.getServerName())
                .sender(StringUtils.isBlank(requestMessage.getSender())
                        ? AccessConstants.DEFAULT_SENDER : requestMessage.getSender())
                .deviceId(systemUtil.getDeviceId())
                .locate(systemUtil.getSystemLocation())
                .appVersion(AccessConstants.DEFAULT_APP_VERSION)
                .ak(authKey.getAccessKey())
                .sk(authKey.getSecretKey())
                .grsServiceKey(getGrsServiceKey(requestMessage.getEnvironment()))
                .build();
        try {
            return Container.getCurrent().getComponent(IUnifiedAccess.class).getAccessResponse(accessInfo, json);
        } catch (IOException e) {
            Logger.error(TAG, "postJsonResult IOException");
            throw new IdsException(IdsStatusCode.IO_EXCEPTION, "postJsonResult IOException");
        }
    }

    /**
     * the access server url of an environment
     *
     * @param environment "master", "dev" or "INITIATIVE_SET"
     * @return url
     */
    public String getAccessServerUrl(String environment) throws IdsException {
        // Goes through the same mapping as postJsonResult, so "dev" here asks for the url of the
        // dev key.
        return Container.getCurrent().getComponent(IUnifiedAccess.class).getAccessUrl(getGrsServiceKey(environment));
    }

    /**
     * sets the access server url of a service key
     *
     * @param serviceKey service key, e.g. "INITIATIVE_SET"
     * @param url url
     */
    public void setAccessServerUrl(String serviceKey, String url) {
        // The key is passed on unchanged, not through getGrsServiceKey, so a caller must give the
        // service key itself, not an environment such as "master".
        Container.getCurrent().getComponent(IUnifiedAccess.class).setAccessUrl(serviceKey, url);
    }

    /**
     * master maps to ROOT, dev to ROOTDEV (their TV keys on home-vision products); any other
     * value, INITIATIVE_SET among them, is used as the key itself; none counts as master.
     */
    private String getGrsServiceKey(String environment) {
        // isHomeVision is read on every call, even when the environment itself ends up as the key,
        // so IProductTypeUtil is consulted for custom keys too.
        boolean isHomeVision = Container.getCurrent().getComponent(IProductTypeUtil.class).isHomeVision();
        if (StringUtils.isBlank(environment) || ENV_MASTER.equals(environment)) {
            return isHomeVision ? AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOTMASTERTV
                    : AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOT;
        }
        if (ENV_DEV.equals(environment)) {
            return isHomeVision ? AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOTDEVTV
                    : AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOTDEV;
        }
        return environment;
    }
}
