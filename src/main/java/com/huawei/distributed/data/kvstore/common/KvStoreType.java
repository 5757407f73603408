/*
 * Store kinds that getKvStore branches on, each with a fixed integer code.
 */
package com.huawei.distributed.data.kvstore.common;

public enum KvStoreType {
    DEVICE_COLLABORATION(0),
    SINGLE_VERSION(1);

    private int code;

    KvStoreType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
