/*
 * Security levels with integer codes, where S3 skips to 5. getLowestLevelByPath gives NO_LEVEL for
 * null, S0 for paths starting with /data/user_de or /data/misc_de, and S2 otherwise.
 */
package com.huawei.distributed.data.kvstore.common;

public enum SecurityLevel {
    NO_LEVEL(0),
    S0(1),
    S1(2),
    S2(3),
    S3(5),
    S4(6);

    private int code = 0;

    SecurityLevel(int code) {
        this.code = code;
    }

    public static SecurityLevel getLowestLevelByPath(String path) {
        if (path == null) {
            return NO_LEVEL;
        }
        if (path.startsWith("/data/user_de") || path.startsWith("/data/misc_de")) {
            return S0;
        }
        return S2;
    }

    public int getCode() {
        return code;
    }
}
