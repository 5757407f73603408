/*
 * Single entry point for the crypto helpers: it rejects empty text, null keys and null modes, then
 * routes by CryptoMode. AES_GCM_NO_PADDING goes to AesGcmCipher for string encryption and
 * decryption, and SHA256 goes to FileDigest to hash a file by path. Invalid arguments and
 * unsupported modes yield an empty Optional.
 */
package com.huawei.hiai.hiaia.crypto;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

import javax.crypto.SecretKey;

public class CryptoFacade {
    private static final String TAG = "b";

    /**
     * Modes callers may pass; SHA256_RSA_PSS is declared, but every method here treats it as
     * unsupported.
     */
    public enum CryptoMode {
        SHA256("SHA-256"),
        AES_GCM_NO_PADDING("AES/GCM/NoPadding"),
        SHA256_RSA_PSS("SHA256WithRSA/PSS");
        
        private String name;

        private CryptoMode(String str) {
            this.name = str;
        }
    }

    public static Optional<String> encrypt(String str, SecretKey secretKey, CryptoMode cryptoMode) {
        HiAILog.i(TAG, "encryptMsg");
        // The null check on cryptoMode must come before the switch, because switching on a null
        // enum throws NullPointerException.
        if (TextUtils.isEmpty(str) || secretKey == null || cryptoMode == null) {
            HiAILog.i(TAG, "param is invalid");
            return Optional.empty();
        }
        switch (cryptoMode) {
            case AES_GCM_NO_PADDING:
                return AesGcmCipher.encrypt(str, secretKey, cryptoMode);
            default:
                HiAILog.i(TAG, "not support mode");
                return Optional.empty();
        }
    }

    public static Optional<String> decrypt(String str, SecretKey secretKey, CryptoMode cryptoMode) {
        HiAILog.i(TAG, "decryptMsg");
        if (TextUtils.isEmpty(str) || secretKey == null || cryptoMode == null) {
            HiAILog.i(TAG, "param is invalid");
            return Optional.empty();
        }
        switch (cryptoMode) {
            case AES_GCM_NO_PADDING:
                return AesGcmCipher.decrypt(str, secretKey, cryptoMode);
            default:
                HiAILog.i(TAG, "not support mode");
                return Optional.empty();
        }
    }

    /**
     * Despite its name, this encrypts nothing: for SHA256 it returns the lowercase hex SHA-256
     * digest of the file at path str.
     */
    public static Optional<String> encryptFile(String str, CryptoMode cryptoMode) {
        HiAILog.i(TAG, "encryptFile1");
        if (TextUtils.isEmpty(str) || cryptoMode == null) {
            HiAILog.i(TAG, "param is invalid");
            return Optional.empty();
        }
        switch (cryptoMode) {
            case SHA256:
                return FileDigest.digestFile(str, cryptoMode);
            default:
                HiAILog.i(TAG, "not support mode");
                return Optional.empty();
        }
    }
}
