/*
 * Static argument checks that throw an INVALID_ARGUMENT KvStoreException for bad keys and store
 * ids, plus null-tolerant helpers for blank strings, empty lists and length limits.
 */
package com.huawei.distributed.data.kvstore.common;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class ParamChecks {
    /**
     * Rejects null, empty and whitespace-only keys, and keys longer than 1024 chars; String.length
     * counts UTF-16 units.
     */
    public static void checkKey(String key) throws KvStoreException {
        if (isBlank(key) || !isWithinLength(key, 1024)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "key is empty or over maximum size.");
        }
    }

    /**
     * Unlike checkKey, a blank key such as "" passes; only a null key or one over 1024 chars
     * fails.
     */
    public static void checkKeyLength(String key) {
        if (!isWithinLength(key, 1024)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "key is null or over maximum size.");
        }
    }

    public static void checkStoreId(String storeId) {
        // Allows 1 to 128 letters, digits or underscores, so "user_store1" passes and "user-store"
        // fails.
        if (isBlank(storeId) || !Pattern.compile("^[A-Za-z0-9_]{1,128}$").matcher(storeId).find()) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "store id is not right.");
        }
        if (Pattern.compile("\\s").matcher(storeId).find()) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "store id is not right.");
        }
    }

    public static boolean isBlank(String str) {
        return Objects.isNull(str) || str.trim().length() == 0;
    }

    public static boolean isListEmpty(List<?> items) {
        return Objects.isNull(items) || items.isEmpty();
    }

    public static boolean isWithinLength(String str, int maxLength) {
        return !Objects.isNull(str) && str.length() <= maxLength;
    }
}
