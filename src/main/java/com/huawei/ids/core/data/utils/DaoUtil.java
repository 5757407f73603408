/*
 * Helpers for database rows: null-tolerant cursor closing, object-to-string conversion, typed
 * column reads from RowValues, and per-field encryption or decryption with a keystore AES key.
 * Both encryptValues and decryptValues first read the is_database_transferred preference, which
 * defaults to false. When it is true, they pass the string form of the value through unchanged.
 * Otherwise they run AES-GCM with the key under alias ids_keystore_secret, so writes and reads
 * must see the same flag for stored data to round-trip.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.security.KeyManagement;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;

/**
 * data util
 */
public class DaoUtil {
    private static final String TAG = "DaoUtil";

    private static final String IS_DATABASE_TRANSFERRED = "is_database_transferred";

    /**
     * close cursor
     *
     * @param rowValues call with rowvalues
     */
    public static void closeCursor(RowValues rowValues) {
        // Null-tolerant, so callers can close in a finally block even when the query produced
        // nothing.
        if (rowValues != null) {
            rowValues.close();
        }
    }

    /**
     * convert obj to str
     *
     * @param obj call with obj
     * @return return value
     */
    public static Optional<String> convertObj2Str(Object obj) {
        if (obj == null) {
            Logger.warn(TAG, "obj is null");
            return Optional.empty();
        }

        // Non-null input never yields an empty Optional; for example, 42 becomes "42".
        return Optional.of(String.valueOf(obj));
    }

    /**
     * decrypt values
     *
     * @param dataValues call with datavalues
     * @param val        call with val
     * @param fieldName  call with fieldname
     * @throws IdsException if dataValues is null
     */
    public static void decryptValues(Map<String, Object> dataValues, Object val, String fieldName) throws IdsException {
        Logger.info(TAG, "decryptValues");;
        if (dataValues == null) {
            Logger.error(TAG, "dataValue is null");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "dataValue is null");
        }

        // Read on every call, so a change to the flag takes effect for the next field processed.
        boolean isTransferred =
            Container.getCurrent().getComponent(ISpUtil.class).getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, Boolean.FALSE);
        SecretKey sk = KeyManagement.getSecretKeyFromKeyStore("ids_keystore_secret", null);
        // A null val gives a null msg here, which is passed on as-is in either branch.
        String msg = convertObj2Str(val).orElse(null);

        // Writes the result into dataValues under fieldName, replacing any existing entry.
        dataValues.put(fieldName, isTransferred ? msg
            : EncryptAndDecryptCalculator.decryptMsg(msg, sk, EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING));
    }

    /**
     * encryptvalues
     *
     * @param dataEntry call with dataentry
     * @return return value
     */
    public static String encryptValues(Map.Entry<String, Object> dataEntry) {
        Logger.info(TAG, "encryptValues");;
        if (dataEntry == null) {
            Logger.error(TAG, "encrypt entry is null");
            // A null entry yields an empty string rather than an exception, unlike decryptValues.
            return "";
        }

        boolean isTransferred =
            Container.getCurrent().getComponent(ISpUtil.class).getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, Boolean.FALSE);
        SecretKey sk = KeyManagement.getSecretKeyFromKeyStore("ids_keystore_secret", null);
        String msg = convertObj2Str(dataEntry.getValue()).orElse(null);

        return isTransferred ? msg
            : EncryptAndDecryptCalculator.encryptMsg(msg, sk, EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING);
    }

    /**
     * getFieldValue
     *
     * @param rowValues call with rowvalues
     * @param dataType  call with datatype
     * @param fieldName call with fieldname
     * @return return value
     */
    public static Optional<Object> getFieldValue(RowValues rowValues, String dataType, String fieldName) {
        if (rowValues == null) {
            Logger.error(TAG, "getFieldValue input invalid");
            return Optional.empty();
        }

        // getColumnIndex returns -1 for an unknown column, which gives an empty Optional instead
        // of an out-of-range read.
        int index = rowValues.getColumnIndex(fieldName);
        if (index == -1) {
            Logger.error(TAG, "no column index for the field:%s", fieldName);
            return Optional.empty();
        }

        // Switching on a null dataType throws NullPointerException. The string types use
        // ofNullable because the cell may be null; the numeric getters return primitives, so their
        // boxed value is never null.
        switch (dataType) {
            case "String":
            case "LongString":
                return Optional.ofNullable(rowValues.getString(index));
            case "Integer":
                return Optional.of(rowValues.getInt(index));
            case "Long":
                return Optional.of(rowValues.getLong(index));
            case "Double":
                return Optional.of(rowValues.getDouble(index));
            case "Float":
                return Optional.of(rowValues.getFloat(index));
            default:
                Logger.error(TAG, "invalid data type");
                return Optional.empty();
        }
    }
}
