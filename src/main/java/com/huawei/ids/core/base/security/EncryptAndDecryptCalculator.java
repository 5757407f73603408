/*
 * Entry point for hashing files and for encrypting or decrypting strings. Each method first
 * rejects blank text and null arguments, then dispatches on EncryptMode: SHA256 goes to
 * HashAlgorithm for files, AES_GCM_NO_PADDING to AesAlgorithm for strings. The file method reports
 * rejection as an empty Optional, while the string methods throw IdsException PARAM_INVALID.
 */
package com.huawei.ids.core.base.security;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;

import javax.crypto.SecretKey;

public class EncryptAndDecryptCalculator {
    private static final String TAG = "EncryptAndDecryptCalculator";

    private EncryptAndDecryptCalculator() {
    }

    /**
     * A blank name, a null mode or any mode other than SHA256, such as AES_GCM_NO_PADDING, returns
     * empty here without throwing.
     */
    public static Optional<String> encryptFile(String srcFileName, EncryptMode transformation) {
        Logger.info(TAG, "encryptFile");
        if (StringUtils.isBlank(srcFileName) || transformation == null) {
            Logger.info(TAG, "param is invalid");
            return Optional.empty();
        }
        switch (transformation) {
            case SHA256:
                return HashAlgorithm.encryptFile(srcFileName, transformation);
            default:
                Logger.info(TAG, "not support mode");
                return Optional.empty();
        }
    }

    /**
     * These checks run before AesAlgorithm's own, so a null mode is reported as invalid input
     * instead of reaching the switch.
     */
    public static String encryptMsg(String msg, SecretKey secretKey,
        EncryptMode transformation) throws IdsException {
        Logger.info(TAG, "encryptMsg");
        if (StringUtils.isBlank(msg) || secretKey == null || transformation == null) {
            Logger.info(TAG, "param is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input invalid");
        }
        switch (transformation) {
            case AES_GCM_NO_PADDING:
                return AesAlgorithm.encryptMsg(msg, secretKey, transformation);
            default:
                Logger.info(TAG, "not support mode");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "mode invalid:%s", transformation);
        }
    }

    /**
     * Expects the string encryptMsg produced with the same key: the encoded IV followed by the
     * encoded ciphertext.
     */
    public static String decryptMsg(String secretMsg, SecretKey secretKey,
        EncryptMode transformation) throws IdsException {
        Logger.info(TAG, "decryptMsg");
        if (StringUtils.isBlank(secretMsg) || secretKey == null || transformation == null) {
            Logger.info(TAG, "param is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input invalid");
        }
        switch (transformation) {
            case AES_GCM_NO_PADDING:
                return AesAlgorithm.decryptMsg(secretMsg, secretKey, transformation);
            default:
                Logger.info(TAG, "not support mode");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "mode invalid:%s", transformation);
        }
    }

    /**
     * SHA256_RSA_PSS has no branch in any method of this class, so passing it always gives the
     * unsupported-mode result.
     */
    public enum EncryptMode {
        SHA256("SHA-256"),
        AES_GCM_NO_PADDING("AES/GCM/NoPadding"),
        SHA256_RSA_PSS("SHA256WithRSA/PSS");

        private final String name;

        EncryptMode(String modeName) {
            this.name = modeName;
        }
    }

    /**
     * String codes "0" and "1", separate from EncryptMode and not read by the methods above.
     */
    public static class EncryptType {
        public static final String NO_ENCRYPT = "0";
        public static final String AES_GCM_NO_PADDING = "1";
    }
}
