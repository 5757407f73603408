/*
 * Sync directions (pull, push or both), each mapped to a fixed integer by getValue.
 */
package com.huawei.distributed.data.kvstore.common;

public enum SyncMode {
    PULL_ONLY(0),
    PUSH_ONLY(1),
    PUSH_PULL(2);

    private int value;

    SyncMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
