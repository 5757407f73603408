/*
 * A single user-id kind, SAME_USER_ID, carrying the integer 0 from getType.
 */
package com.huawei.distributed.data.kvstore.common;

public enum UserIdType {
    SAME_USER_ID(0);

    private int type;

    UserIdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
