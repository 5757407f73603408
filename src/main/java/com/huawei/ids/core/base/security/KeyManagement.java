/*
 * Returns the secret key stored under an alias in a key store whose type comes from the
 * AlgorithmParameter component, creating an AES key under that alias first when none exists.
 * getSecretKeyFromKeyStore validates the alias, loads the store, delegates creation to initKey,
 * then reads the entry back with the caller's protection parameter. Blank aliases, wrong entry
 * types and the caught key store exceptions all surface as an IdsException with PARAM_INVALID.
 */
package com.huawei.ids.core.base.security;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * KeyManagement
 *
 */
public final class KeyManagement {
    private static final String TAG = KeyManagement.class.getSimpleName();

    /**
     * Static monitor shared by every call to initKey, so generating keys for missing aliases is
     * serialized within the process.
     */
    private static final Object LOCK = new Object();

    private static final String AES = "AES";

    private KeyManagement() {}

    /**
     * @param alias String
     * @param protectionParameter ProtectionParameter
     * @return SecretKey
     * @throws IdsException exception
     */
    public static SecretKey getSecretKeyFromKeyStore(String alias, KeyStore.ProtectionParameter protectionParameter)
            throws IdsException {
        Logger.info(TAG, "getSecretKey");
        if (StringUtils.isBlank(alias)) {
            Logger.info(TAG, "alias is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "alias is empty");
        }
        try {
            String keyStoreType =
                    Container.getCurrent().getComponent(AlgorithmParameter.class).getKeyStoreName();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A null load parameter initializes the store without reading a stream; it has to run
            // before containsAlias or getEntry, which throw KeyStoreException on an unloaded
            // store.
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                initKey(keyStore, alias);
            }
            KeyStore.Entry entry = keyStore.getEntry(alias, protectionParameter);
            // Rejects a missing entry, a non-secret entry such as a key pair, and a secret entry
            // without a key.
            if (!(entry instanceof KeyStore.SecretKeyEntry) || ((KeyStore.SecretKeyEntry) entry).getSecretKey() == null) {
                Logger.error(TAG, "not an instance of a SecretKeyEntry");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "not an instance of a SecretKeyEntry");
            }
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } catch (CertificateException
                | IOException
                | NoSuchAlgorithmException
                | UnrecoverableEntryException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | KeyStoreException exception) {
            // Only the exception class is logged; control then falls through to the generic
            // PARAM_INVALID below, so callers cannot tell which step failed.
            Logger.error(TAG, "getSecretKey exception:%s", exception.getClass());
        }
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "getSecretKey exception");
    }

    private static void initKey(KeyStore keyStore, String alias)
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
                    InvalidAlgorithmParameterException {
        // The alias is checked again under LOCK because another thread may have created the key
        // between the caller's unlocked check and taking the lock; without it a second key would
        // be generated under the same alias.
        synchronized (LOCK) {
            if (!keyStore.containsAlias(alias)) {
                Logger.info(TAG, "keyStore not contains alias:%s", alias);
                AlgorithmParameter algorithmParameter =
                        Container.getCurrent().getComponent(AlgorithmParameter.class);
                // The generator comes from the provider named by the key store name and is
                // initialized with the parameters AlgorithmParameter builds for the alias; the
                // generated key is not kept here, and the caller reads it back from the store by
                // alias.
                KeyGenerator keyGenerator =
                        KeyGenerator.getInstance(AES, algorithmParameter.getKeyStoreName());
                keyGenerator.init(algorithmParameter.newInstance(alias));
                keyGenerator.generateKey();
            }
        }
    }
}
