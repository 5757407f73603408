/*
 * AES-GCM string encryption and decryption, available only in the AES_GCM_NO_PADDING mode; any
 * other mode is rejected with PARAM_INVALID. Encryption lets the cipher pick the IV, then returns
 * the Base64 IV followed directly by the Base64 ciphertext and tag. Decryption cuts that string at
 * a fixed 16 characters, decodes both halves and verifies the tag. Cryptographic failures become
 * IdsException PARAM_INVALID.
 */
package com.huawei.ids.core.base.security;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesAlgorithm {
    private static final String TAG = "AesAlgorithm";
    private static final String AES = "AES";
    /**
     * Resolved once when the class initializes, so the IBase64 component has to be registered in
     * the container before AesAlgorithm is first used.
     */
    private static IBase64 base64 = Container.getCurrent().getComponent(IBase64.class);

    /**
     * Variant for raw key bytes, wrapped as an AES SecretKeySpec. The length sets the key size,
     * for example 32 bytes for AES-256; a length other than 16, 24 or 32 fails at cipher init and
     * becomes PARAM_INVALID.
     */
    public static String decryptMsg(String secretMsg, byte[] secretKeyByte,
        EncryptAndDecryptCalculator.EncryptMode transformation) throws IdsException {
        Logger.info(TAG, "decryptMsg of byte array");
        switch (transformation) {
            case AES_GCM_NO_PADDING:
                return decryptGcmMsg(secretMsg, secretKeyByte);
            default:
                Logger.info(TAG, "decryptMsg of byte array not supported transformation");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "mode invalid:%s", transformation);
        }
    }

    private static String decryptGcmMsg(String secretMsg, byte[] secretKeyByte) {
        return decryptGcmMsg(secretMsg, new SecretKeySpec(secretKeyByte, AES));
    }

    public static String decryptMsg(String secretMsg, SecretKey secretKey,
        EncryptAndDecryptCalculator.EncryptMode transformation) throws IdsException {
        Logger.info(TAG, "decryptMsg");
        // EncryptAndDecryptCalculator rejects a null mode before calling here, so this switch only
        // sees real modes from that path.
        switch (transformation) {
            case AES_GCM_NO_PADDING:
                return decryptGcmMsg(secretMsg, secretKey);
            default:
                Logger.info(TAG, "decryptMsg not supported transformation");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "mode invalid:%s", transformation);
        }

    }

    public static String encryptMsg(String plainMsg, SecretKey secretKey,
        EncryptAndDecryptCalculator.EncryptMode transformation) throws IdsException {
        Logger.info(TAG, "encryptMsg");
        switch (transformation) {
            case AES_GCM_NO_PADDING:
                return encryptGcmMsg(plainMsg, secretKey);
            default:
                Logger.info(TAG, "encryptMsg not supported transformation");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "mode invalid:%s", transformation);
        }
    }

    private static final String GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_TAG_LENGTH = 128;
    /**
     * Length of the Base64 IV prefix: a 12-byte IV encodes to exactly 16 characters with no
     * padding (12 / 3 × 4 = 16), and decryption cuts the string there.
     */
    private static final int GCM_ENCODED_IV_LENGTH = 16;

    private static String encryptGcmMsg(String plainMsg, SecretKey secretKey) {
        Logger.info(TAG, "encryptGcmMsg");
        if (StringUtils.isBlank(plainMsg) || secretKey == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "msg is empty or secretKey is null");
        }
        try {
            // 默认采用javax.crypto.spec.GCMParameterSpec(128, iv)进行初始化
            Cipher cipher = Cipher.getInstance(GCM_TRANSFORMATION);
            // No parameter spec is passed, so the cipher generates the IV itself, which is read
            // back after init so it can travel with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] ivBytes = cipher.getIV();
            byte[] msgBytes = cipher.doFinal(plainMsg.getBytes(StandardCharsets.UTF_8));
            if (ivBytes == null) {
                Logger.info(TAG, "encryptGcmMsg ivBytes is null");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "encryptGcmMsg ivBytes is null");
            }
            String base64CipherText = base64.encodeToString(msgBytes);
            String base64IVText = base64.encodeToString(ivBytes);
            // Example: a 12-byte IV and a 5-byte message give 16 + 28 characters, because 5 bytes
            // plus the 16-byte tag make 21 bytes, which encode to 28.
            return base64IVText + base64CipherText;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
            Logger.error(TAG, "encryptGcmMsg exception:%s", e.getClass());
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "encryptGcmMsg exception");
        }
    }

    private static String decryptGcmMsg(String secretMsg, SecretKey secretKey) throws IdsException {
        if (StringUtils.isBlank(secretMsg) || secretKey == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "msg is empty or secretKey is null");
        }
        try {
            // 采用javax.crypto.spec.GCMParameterSpec(128, iv)进行初始化
            Cipher cipher = Cipher.getInstance(GCM_TRANSFORMATION);
            String encodedIV = secretMsg.substring(0, GCM_ENCODED_IV_LENGTH);
            String encodedBase64Msg = secretMsg.substring(GCM_ENCODED_IV_LENGTH);
            byte[] ivBytes = base64.decode(encodedIV);
            byte[] base64Msg = base64.decode(encodedBase64Msg);
            // The tag length matches the 128 bits produced at encryption. A wrong key, a wrong IV
            // or altered text fails in doFinal with AEADBadTagException, a BadPaddingException,
            // and is reported as PARAM_INVALID.
            GCMParameterSpec parameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);
            byte[] plainBytes = cipher.doFinal(base64Msg);
            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
            Logger.error(TAG, "decryptGcmMsg exception:%s,", e.getClass());
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "decryptGcmMsg exception");
        }
    }

    private AesAlgorithm() {
    }
}
