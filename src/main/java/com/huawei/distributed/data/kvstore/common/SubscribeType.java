/*
 * Which changes a subscription covers (local, remote or all), with the integer passed to
 * registerListenerByType.
 */
package com.huawei.distributed.data.kvstore.common;

public enum SubscribeType {
    SUBSCRIBE_TYPE_LOCAL(0),
    SUBSCRIBE_TYPE_REMOTE(1),
    SUBSCRIBE_TYPE_ALL(2);

    private int type;

    SubscribeType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
