/*
 * Integer result codes returned by the remote calls, each paired with a name, plus a reverse
 * lookup from integer to constant.
 */
package com.huawei.distributed.data.kvstore.common;

import java.util.HashMap;
import java.util.Map;

public enum KvStoreErrorCode {
    SUCCESS(0, "SUCCESS"),
    SERVER_UNAVAILABLE(1, "SERVER_UNAVAILABLE"),
    IPC_ERROR(2, "IPC_ERROR"),
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),
    INVALID_ARGUMENT(4, "INVALID_ARGUMENT"),
    UTF_8_NOT_SUPPORT(5, "UTF_8_NOT_SUPPORT"),
    STORE_NOT_FOUND(6, "STORE_NOT_FOUND"),
    STORE_NOT_OPEN(7, "STORE_NOT_OPEN"),
    STORE_ALREADY_SUBSCRIBE(8, "STORE_ALREADY_SUBSCRIBE"),
    STORE_NOT_SUBSCRIBE(9, "STORE_NOT_SUBSCRIBE"),
    KEY_NOT_FOUND(10, "KEY_NOT_FOUND"),

    NETWORK_ERROR(11, "NETWORK_ERROR"),
    NO_DEVICE_CONNECTED(12, "NO_DEVICE_CONNECTED"),
    DB_ERROR(13, "DB_ERROR"),
    ENCRYPTION_ERROR(14, "ENCRYPTION_ERROR"),
    DATA_TOO_LARGE(15, "DATA_TOO_LARGE"),
    DEVICE_NOT_FOUND(16, "DEVICE_NOT_FOUND"),
    TIME_OUT(17, "TIME_OUT"),
    DB_BUSY(18, "DB_BUSY"),
    DB_CORRUPTED(19, "DB_CORRUPTED"),
    INVALID_VALUE_TYPE(20, "INVALID_VALUE_TYPE"),
    WAL_OVER_LIMIT(21,"WAL_OVER_LIMIT"),

    /**
     * Codes jump from 21 to 33 and then to 100, so numbers in the gaps have no constant and map to
     * UNKNOWN_ERROR.
     */
    SECURITY_LEVEL_ERROR(33, "SECURITY_LEVEL_ERROR"),

    UNKNOWN_ERROR(100, "UNKNOWN_ERROR");

    /**
     * Filled once by the static block below. It must stay declared above that block, because
     * static initializers run in textual order and the block would otherwise see a null map.
     */
    private static final Map<Integer, KvStoreErrorCode> errorCodeMap = new HashMap<>();

    private int errorCode;
    private String errorMsg;

    static {
        for (KvStoreErrorCode e : KvStoreErrorCode.values()) {
            errorCodeMap.put(e.errorCode, e);
        }
    }

    KvStoreErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Falls back to UNKNOWN_ERROR for unmapped values such as 25 or -1, so it never returns null.
     */
    public static KvStoreErrorCode getKvStoreErrorCode(int errorCode) {
        KvStoreErrorCode kvStoreErrorCode = errorCodeMap.get(errorCode);
        return kvStoreErrorCode == null ? UNKNOWN_ERROR : kvStoreErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
