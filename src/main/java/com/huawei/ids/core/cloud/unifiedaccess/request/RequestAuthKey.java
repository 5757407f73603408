/*
 * Implements IRequestAuthKey with both getters returning an empty string; RequestManager reads
 * whichever implementation the container supplies.
 */
package com.huawei.ids.core.cloud.unifiedaccess.request;

/**
 * Default key pair of the ids core: none is configured, so token requests are refused as invalid
 * until the host app registers its own IRequestAuthKey (HiAiAdapter does).
 */
public class RequestAuthKey implements IRequestAuthKey {
    @Override
    public String getAccessKey() {
        return "";
    }

    @Override
    public String getSecretKey() {
        return "";
    }
}
