/*
 * Protects a random secret with an RSA key pair held in the keystore named by HW_KEY_STORE under
 * one alias. generateEncryptMsg takes the public key from that alias's certificate chain, creates
 * the key pair if none exists, and returns 32 fresh random bytes encrypted with RSA-OAEP.
 * generateDecryptMsg loads the private key under the same alias and decrypts such a ciphertext
 * back to those bytes. Keystore and cipher failures surface as IdsException with
 * ENCRYPTION_EXCEPTION, except a missing private key, which uses DATABASE_EXCEPTION.
 */
package com.huawei.ids.core.data.utils;

import android.security.keystore.KeyGenParameterSpec;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.security.keystore.HwUniversalKeyStoreProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * HuksUtil
 */
public class HuksUtil {
    /**
     * HW keystore transformation
     */
    private static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /**
     * Used as the OAEP main digest and as the only digest the generated key is authorized for.
     */
    private static final String DIGEST_SHA256 = "SHA-256";

    private static final String ENCRYPTION_PADDING_RSA_OAEP = "OAEPPadding";

    private static final String KEY_ALGORITHM_RSA = "RSA";

    /**
     * Flag values combined with bitwise OR, so the generated key allows both operations (1 | 2 =
     * 3).
     */
    private static final int PURPOSE_ENCRYPT = 1;

    private static final int PURPOSE_DECRYPT = 2;

    private static final String MGF_NAME = "MGF1";

    private static final String TAG = "HuksUtil";

    private static final String HW_KEY_STORE = "HwKeyStore";

    /**
     * Alias that the lookups read; generateEncryptMsg creates the pair under the same literal, so
     * both sides find one key.
     */
    private static final String HW_KEY_STORE_ALIAS = "ids_core_alias";

    private static final BigInteger SERIAL_NUMBER = BigInteger.valueOf(1337);

    /**
     * Negative month offset: the certificate's validity starts one month before generation time.
     */
    private static final int ONE_MONTH_AGO = -1;

    private static final int THREE_YEAR = 3;

    private static final String CHALLENGE = "hello world";

    private static final String KEYSTORE_PROVIDER = "HwUniversalKeyStoreProvider";

    /**
     * Installs the Huawei keystore provider, retrying once on failure.
     */
    static {
        // If both attempts throw, the error is only logged and class loading still succeeds.
        try {
            HwUniversalKeyStoreProvider.install();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "first time HwUniversalKeyStoreProvider install exception, try again later");
            try {
                HwUniversalKeyStoreProvider.install();
            } catch (RuntimeException e1) {
                Logger.error(TAG, "second time HwUniversalKeyStoreProvider install exception");
            }
        }
    }

    private static byte[] decryptMsg(PrivateKey privateKey, byte[] encryptedMsg) {
        try {
            // Passes a provider instance so the keystore's private key can be used. encryptMsg
            // instead looks the transformation up among the installed providers, since it works
            // with the public key.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, new HwUniversalKeyStoreProvider());
            // OAEP uses SHA-256 as the message digest and SHA-1 inside MGF1, with an empty label.
            // encryptMsg builds the same parameters, and any difference between the two makes
            // decryption fail.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                DIGEST_SHA256, MGF_NAME, MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams);
            cipher.update(encryptedMsg);
            return cipher.doFinal();
        } catch (NoSuchAlgorithmException
            | NoSuchPaddingException
            | InvalidKeyException
            | BadPaddingException
            | IllegalBlockSizeException
            | InvalidAlgorithmParameterException e) {
            Logger.error(TAG, "decryptMsg exception");
        }

        // Reached only after a caught exception was logged, so every failure becomes an
        // IdsException and null is never returned.
        throw new IdsException(IdsStatusCode.ENCRYPTION_EXCEPTION, "decryptMsg exception");
    }

    private static byte[] encryptMsg(PublicKey publicKey, byte[] originMsg) {
        try {
            // Create a cipher object: transformation, purpose
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                DIGEST_SHA256, MGF_NAME, MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            // Encrypt
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);
            cipher.update(originMsg);
            return cipher.doFinal();
        } catch (NoSuchAlgorithmException
            | NoSuchPaddingException
            | InvalidKeyException
            | BadPaddingException
            | IllegalBlockSizeException
            | InvalidAlgorithmParameterException e) {
            Logger.error(TAG, "encryptMsg exception");
        }

        throw new IdsException(IdsStatusCode.ENCRYPTION_EXCEPTION, "encryptMsg exception");
    }

    /**
     * generateDecryptMsg
     *
     * @param encryptedMsg call with encryptedmsg
     * @return return value
     */
    public static byte[] generateDecryptMsg(byte[] encryptedMsg) {
        // A missing or wrong-type keystore entry gives null here; load errors have already thrown
        // inside getPrivateKey.
        PrivateKey privateKey = getPrivateKey();
        if (privateKey == null) {
            Logger.error(TAG, "get private failed");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION,"get private key failed");
        }

        return decryptMsg(privateKey, encryptedMsg);
    }

    /**
     * encrypt msg
     *
     * @return return value
     */
    public static byte[] generateEncryptMsg() {
        // Null when the alias has no entry or no private-key entry, which triggers creating the
        // key pair; a keystore load error throws instead.
        PublicKey publicKey = getPublicKey();
        if (publicKey == null) {
            Logger.info(TAG, "public key is null, need to initialize first");
            KeyPair keyPair = generateKeyPair("ids_core_alias");
            publicKey = keyPair.getPublic();
        }

        // Fresh random bytes on each call, so each call returns an unrelated ciphertext. The plain
        // bytes are not returned and can only be recovered through generateDecryptMsg.
        byte[] pretendSecret = new byte[32];
        new SecureRandom().nextBytes(pretendSecret);
        return encryptMsg(publicKey, pretendSecret);
    }


    /**
     * generate keypair
     *
     * @param keyAlias call with keyalias
     * @return return value
     */
    private static KeyPair generateKeyPair(String keyAlias) {
        // Requests RSA with the SHA-256 digest and OAEP padding for both encrypt and decrypt; the
        // Optional is unwrapped to null.
        return generateKeyPair(keyAlias, KEY_ALGORITHM_RSA, PURPOSE_ENCRYPT | PURPOSE_DECRYPT, DIGEST_SHA256,
            ENCRYPTION_PADDING_RSA_OAEP).orElse(null);
    }

    private static Certificate[] getCertificateChain() {
        try {
            KeyStore keyStore = KeyStore.getInstance(HW_KEY_STORE);
            // Provider-managed keystores are opened with a null stream.
            keyStore.load(null);
            Logger.info(TAG, "Load keystore success!");

            KeyStore.Entry entry = keyStore.getEntry(HW_KEY_STORE_ALIAS, null);
            if (entry == null) {
                Logger.warn(TAG, "Entry is not exist");
                // Returns an empty array rather than null, so getPublicKey treats a missing key
                // the same as a wrong entry type.
                return new Certificate[0];
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Logger.warn(TAG, "Not an instance of a PrivateKeyEntry");
                return new Certificate[0];
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            return privateKeyEntry.getCertificateChain();
        } catch (IOException
            | CertificateException
            | NoSuchAlgorithmException
            | UnrecoverableEntryException
            | KeyStoreException e) {
            Logger.error(TAG, "getCertificateChain exception");
        }

        throw new IdsException(IdsStatusCode.ENCRYPTION_EXCEPTION, "getCertificateChain exception");
    }

    private static PrivateKey getPrivateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(HW_KEY_STORE);
            keyStore.load(null);
            Logger.info(TAG, "Load keystore success!");

            KeyStore.Entry entry = keyStore.getEntry(HW_KEY_STORE_ALIAS, null);
            if (entry == null) {
                Logger.warn(TAG, "Entry is not exist");
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Logger.warn(TAG, "Not an instance of a PrivateKeyEntry");
                return null;
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            return privateKeyEntry.getPrivateKey();
        } catch (NoSuchAlgorithmException
            | CertificateException
            | KeyStoreException
            | UnrecoverableEntryException
            | IOException e) {
            Logger.error(TAG, "getPrivateKey exception");
        }

        throw new IdsException(IdsStatusCode.ENCRYPTION_EXCEPTION, "getPrivateKey exception");
    }

    private static PublicKey getPublicKey() {
        Certificate[] certs = getCertificateChain();
        if (certs == null || certs.length == 0) {
            Logger.error(TAG, "getPublicKey exception");
            return null;
        }

        // The first certificate in a chain belongs to the key itself, so its public key pairs with
        // the private key under the alias.
        return certs[0].getPublicKey();
    }

    private static Optional<KeyPair> generateKeyPair(
        String keyAlias, String keyAlgorithm, int purpose, String digestAlgorithm, String paddingMode) {
        try {
            // Validity runs from one month before now to three years after now, 37 months in
            // total.
            Calendar notBefore = new GregorianCalendar();
            notBefore.add(Calendar.MONTH, ONE_MONTH_AGO);
            Calendar notAfter = new GregorianCalendar();
            notAfter.add(Calendar.YEAR, THREE_YEAR);

            // Looks the provider up by name, which needs the static block's install to have
            // succeeded.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, KEYSTORE_PROVIDER);
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(keyAlias, purpose)
                .setDigests(digestAlgorithm)
                .setEncryptionPaddings(paddingMode)
                .setCertificateSerialNumber(SERIAL_NUMBER)
                .setCertificateNotBefore(notBefore.getTime())
                .setCertificateNotAfter(notAfter.getTime())
                .setAttestationChallenge(CHALLENGE.getBytes(StandardCharsets.UTF_8))
                .setUserAuthenticationRequired(false)
                .build());

            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            return Optional.ofNullable(keyPair);
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            Logger.error(TAG, "generateKeyPair exception");
        }

        // Reached only after a logged exception, so a failure never shows up as an empty Optional.
        throw new IdsException(IdsStatusCode.ENCRYPTION_EXCEPTION, "generateKeyPair exception");
    }
}
