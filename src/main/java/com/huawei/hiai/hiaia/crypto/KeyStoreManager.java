/*
 * Returns the AES secret key stored under an alias in the Android Keystore and creates the key on
 * first use. Creation is checked again under a process-wide lock, so concurrent first callers in
 * this process generate a single key. Every keystore failure is logged and reported as an empty
 * Optional. The generated key is 256-bit AES restricted to GCM without padding, matching the
 * transformation AesGcmCipher uses.
 */
package com.huawei.hiai.hiaia.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Optional;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyStoreManager {
    private static final Object LOCK = new Object();
    private static final String TAG = "d";

    public static Optional<SecretKey> getSecretKey2(String str, KeyStore.ProtectionParameter protectionParameter) {
        HiAILog.i(TAG, "getSecretKey");
        if (TextUtils.isEmpty(str)) {
            HiAILog.i(TAG, "param is invalid");
            return Optional.empty();
        }
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore instance must be loaded (with a null parameter) before any alias
            // query or entry lookup.
            instance.load(null);
            // This unlocked check skips locking when the key already exists; ensureKey checks
            // again inside the lock.
            if (!instance.containsAlias(str)) {
                ensureKey(instance, str);
            }
            KeyStore.Entry entry = instance.getEntry(str, protectionParameter);
            // The alias could hold a non-secret entry such as a key pair, which is reported as
            // empty rather than cast.
            if (!(entry instanceof KeyStore.SecretKeyEntry) || ((KeyStore.SecretKeyEntry) entry).getSecretKey() == null) {
                HiAILog.e(TAG, "Not an instance of a SecretKeyEntry");
                return Optional.empty();
            }
            return Optional.of(((KeyStore.SecretKeyEntry) entry).getSecretKey());
        } catch (CertificateException | IOException | IllegalArgumentException | KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | UnrecoverableEntryException | InvalidAlgorithmParameterException | ProviderException unused) {
            HiAILog.e(TAG, "KeyStore getSecretKey error");
            return Optional.empty();
        }
    }

    private static void ensureKey(KeyStore keyStore, String str) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Holding LOCK while checking and generating keeps two threads that both missed the alias
        // from each creating a key.
        synchronized (LOCK) {
            if (!keyStore.containsAlias(str)) {
                HiAILog.i(TAG, "keyStore not contains alias:" + str);
                KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // Purpose 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT. With randomized encryption left
                // at its default, callers cannot supply an IV when encrypting, which is why
                // AesGcmCipher lets the cipher generate one.
                instance.init(new KeyGenParameterSpec.Builder(str, 3).setBlockModes("GCM").setKeySize(256).setEncryptionPaddings("NoPadding").build());
                instance.generateKey();
            }
        }
    }
}
