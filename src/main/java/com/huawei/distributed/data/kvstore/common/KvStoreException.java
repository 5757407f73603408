/*
 * Unchecked exception carrying a KvStoreErrorCode. mappingErrorCode turns integer results from
 * remote calls into thrown exceptions. Two helpers carry a code out through an
 * UnsupportedOperationException message of the form "KvStoreErrorCode:<n>" and recover it again.
 */
package com.huawei.distributed.data.kvstore.common;

import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KvStoreException extends RuntimeException {
    public static final String BINDER_EXCEPTION_PREFIX = "KvStoreErrorCode:";
    private static final long serialVersionUID = 7886655667971879440L;

    private KvStoreErrorCode kvStoreErrorCode;

    public KvStoreException(KvStoreErrorCode kvStoreErrorCode) {
        this.kvStoreErrorCode = kvStoreErrorCode;
    }

    /**
     * 0 means success and returns. Any other value throws with msg as the message; for example, 6
     * gives STORE_NOT_FOUND and 42 gives UNKNOWN_ERROR.
     */
    public static void mappingErrorCode(int errorCode, String msg) {
        if (errorCode == 0) {
            return;
        }
        KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.getKvStoreErrorCode(errorCode);
        throw new KvStoreException(kvStoreErrorCode, msg);
    }

    public KvStoreErrorCode getKvStoreErrorCode() {
        return kvStoreErrorCode;
    }

    /**
     * Despite the get prefix it always throws. The message is the prefix plus the numeric code,
     * for example "KvStoreErrorCode:13" for DB_ERROR.
     */
    public void getUnsupportedOperationException() {
        throw new UnsupportedOperationException(BINDER_EXCEPTION_PREFIX + kvStoreErrorCode.getErrorCode());
    }

    public KvStoreException(KvStoreErrorCode kvStoreErrorCode, String msg, Throwable cause) {
        super(msg, cause);
        this.kvStoreErrorCode = kvStoreErrorCode;
    }

    /**
     * Recovers the code from a message that starts with the prefix followed by 1 to 3 digits.
     * "KvStoreErrorCode:13 ..." gives DB_ERROR, while a null or non-matching message gives
     * UNKNOWN_ERROR.
     */
    public KvStoreException(UnsupportedOperationException e) {
        Pattern p = Pattern.compile("^" + BINDER_EXCEPTION_PREFIX + "\\d{1,3}");
        Matcher m = p.matcher(e.getMessage() == null ? "" : e.getMessage());
        if (m.find()) {
            try {
                kvStoreErrorCode = KvStoreErrorCode
                    .getKvStoreErrorCode(Integer.parseInt(m.group(0).substring(BINDER_EXCEPTION_PREFIX.length())));
            } catch (NumberFormatException numberFormatException) {
                RsLogger.error("KvStoreException", BINDER_EXCEPTION_PREFIX + "number format is not right.");
                kvStoreErrorCode = KvStoreErrorCode.UNKNOWN_ERROR;
            }
        } else {
            kvStoreErrorCode = KvStoreErrorCode.UNKNOWN_ERROR;
        }
    }

    public KvStoreException(KvStoreErrorCode kvStoreErrorCode, String msg) {
        super(msg);
        this.kvStoreErrorCode = kvStoreErrorCode;
    }

    public KvStoreException(KvStoreErrorCode kvStoreErrorCode, Throwable cause) {
        super(cause);
        this.kvStoreErrorCode = kvStoreErrorCode;
    }
}
