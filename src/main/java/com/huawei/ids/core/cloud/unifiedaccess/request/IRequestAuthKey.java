package com.huawei.ids.core.cloud.unifiedaccess.request;

/**
 * The access key pair that the unified access server issues to this app; RequestManager puts it
 * into every token request.
 */
public interface IRequestAuthKey {
    /**
     * access key
     *
     * @return access key
     */
    String getAccessKey();

    /**
     * secret key
     *
     * @return secret key
     */
    String getSecretKey();
}
