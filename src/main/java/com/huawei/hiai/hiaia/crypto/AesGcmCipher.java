/*
 * Encrypts and decrypts strings with AES-GCM and packs the result into one transportable string.
 * Encryption lets the cipher pick a fresh IV, then returns the URL-safe Base64 IV followed
 * directly by the Base64 ciphertext with tag. Decryption splits that string at a fixed
 * 16-character boundary to recover the IV. Every checked crypto failure is logged and turned into
 * an empty Optional, so callers only test presence.
 */
package com.huawei.hiai.hiaia.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AesGcmCipher {
    private static final String TAG = "a";

    /**
     * Only AES_GCM_NO_PADDING is handled and every other mode gives an empty result; a null mode
     * throws NullPointerException from the switch, which CryptoFacade prevents by rejecting null
     * first.
     */
    public static Optional<String> encrypt(String str, SecretKey secretKey, CryptoFacade.CryptoMode cryptoMode) {
        HiAILog.i(TAG, "encryptMsg");
        switch (cryptoMode) {
            case AES_GCM_NO_PADDING:
                return encryptGcm(str, secretKey);
            default:
                HiAILog.i(TAG, "encryptMsg not supported transformation");
                return Optional.empty();
        }
    }

    public static Optional<String> decrypt(String str, SecretKey secretKey, CryptoFacade.CryptoMode cryptoMode) {
        HiAILog.i(TAG, "decryptMsg");
        switch (cryptoMode) {
            case AES_GCM_NO_PADDING:
                return decryptGcm(str, secretKey);
            default:
                HiAILog.i(TAG, "decryptMsg not supported transformation");
                return Optional.empty();
        }
    }

    /**
     * Empty text or a null key returns empty before any cipher work.
     */
    private static Optional<String> encryptGcm(String str, SecretKey secretKey) {
        HiAILog.i(TAG, "encryptGcmMsg");
        if (TextUtils.isEmpty(str) || secretKey == null) {
            return Optional.empty();
        }
        try {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE; with no parameter spec the provider generates a
            // random IV, which Android Keystore keys require by default, and getIV reads it back
            // for the output.
            instance.init(1, secretKey);
            byte[] iv = instance.getIV();
            byte[] doFinal = instance.doFinal(str.getBytes("UTF-8"));
            if (iv != null) {
                // Flag 10 is Base64.NO_WRAP | Base64.URL_SAFE, so neither part contains line
                // breaks. A 12-byte IV encodes to exactly 16 characters, the split point
                // decryptGcm uses. Example: 5 bytes of UTF-8 text become 21 bytes (plaintext plus
                // the 16-byte GCM tag), which encode to 28 characters, giving 44 characters in
                // total.
                return Optional.of(Base64.encodeToString(iv, 10) + Base64.encodeToString(doFinal, 10));
            }
            HiAILog.i(TAG, "encryptGcmMsg ivBytes is null");
            return Optional.empty();
        } catch (NoSuchAlgorithmException unused) {
            HiAILog.e(TAG, "encryptGcmMsg NoSuchAlgorithmException");
            return Optional.empty();
        } catch (NoSuchPaddingException unused2) {
            HiAILog.e(TAG, "encryptGcmMsg NoSuchPaddingException");
            return Optional.empty();
        } catch (InvalidKeyException unused3) {
            HiAILog.e(TAG, "encryptGcmMsg InvalidKeyException");
            return Optional.empty();
        } catch (IllegalBlockSizeException unused4) {
            HiAILog.e(TAG, "encryptGcmMsg IllegalBlockSizeException");
            return Optional.empty();
        } catch (BadPaddingException unused5) {
            HiAILog.e(TAG, "encryptGcmMsg BadPaddingException");
            return Optional.empty();
        } catch (UnsupportedEncodingException unused6) {
            HiAILog.e(TAG, "encryptGcmMsg UnsupportedEncodingException");
            return Optional.empty();
        }
    }

    /**
     * Reverses encryptGcm: decodes the IV prefix and the ciphertext with the same Base64 flags,
     * then decrypts with that IV.
     */
    private static Optional<String> decryptGcm(String str, SecretKey secretKey) {
        HiAILog.i(TAG, "decryptGcmMsg");
        if (TextUtils.isEmpty(str) || secretKey == null) {
            return Optional.empty();
        }
        try {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Input is the Base64 IV (first 16 chars) followed by the Base64 ciphertext.
            String substring = str.substring(0, 16);
            String substring2 = str.substring(16);
            byte[] decode = Base64.decode(substring, 10);
            byte[] decode2 = Base64.decode(substring2, 10);
            // Mode 2 is Cipher.DECRYPT_MODE; the 128-bit tag length matches the tag the encrypting
            // cipher appended by default.
            instance.init(2, secretKey, new GCMParameterSpec(128, decode));
            // doFinal checks the GCM tag before returning plaintext; a wrong key or altered text
            // raises AEADBadTagException, a BadPaddingException subclass, which the matching
            // handler turns into an empty result.
            return Optional.of(new String(instance.doFinal(decode2), "UTF-8"));
        } catch (NoSuchAlgorithmException unused) {
            HiAILog.e(TAG, "decryptGcmMsg NoSuchAlgorithmException");
            return Optional.empty();
        } catch (NoSuchPaddingException unused2) {
            HiAILog.e(TAG, "decryptGcmMsg NoSuchPaddingException");
            return Optional.empty();
        } catch (InvalidKeyException unused3) {
            HiAILog.e(TAG, "decryptGcmMsg InvalidKeyException");
            return Optional.empty();
        } catch (IllegalBlockSizeException unused4) {
            HiAILog.e(TAG, "decryptGcmMsg IllegalBlockSizeException");
            return Optional.empty();
        } catch (BadPaddingException unused5) {
            HiAILog.e(TAG, "decryptGcmMsg BadPaddingException");
            return Optional.empty();
        } catch (UnsupportedEncodingException unused6) {
            HiAILog.e(TAG, "decryptGcmMsg UnsupportedEncodingException");
            return Optional.empty();
        } catch (InvalidAlgorithmParameterException unused7) {
            HiAILog.e(TAG, "decryptGcmMsg InvalidAlgorithmParameterException");
            return Optional.empty();
        }
    }
}
