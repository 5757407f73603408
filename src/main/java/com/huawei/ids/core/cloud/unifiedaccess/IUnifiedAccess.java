package com.huawei.ids.core.cloud.unifiedaccess;

import com.huawei.ids.core.sdk.IdsException;

import java.io.IOException;

/**
 * Token lookup takes the base AuthInfo, while the request methods take AccessInfo, which also
 * carries messageName and token for the access headers.
 */
public interface IUnifiedAccess {
    /**
     * get access url
     *
     * @param serviceKey service key
     * @return url of service
     */
    String getAccessUrl(String serviceKey) throws IdsException;

    /**
     * get access response with token
     *
     * @param accessInfo access info
     * @param body http body
     * @return body
     */
    String getAccessResponseWithToken(AccessInfo accessInfo, String body) throws IOException, IdsException;

    /**
     * get access response
     *
     * @param accessInfo access info
     * @param body http body
     * @return body
     */
    String getAccessResponse(AccessInfo accessInfo, String body) throws IOException, IdsException;

    /**
     * set access url
     *
     * @param service service name
     * @param rootUrl root url
     */
    void setAccessUrl(String service, String rootUrl);

    /**
     * get access token info
     *
     * @param authInfo info for building URL
     * @return token info
     */
    AuthTokenInfo getTokenInfo(AuthInfo authInfo) throws IdsException;
}
