/*
 * Android Keystore binding. newInstance builds a spec for a 256-bit key stored under the given
 * alias, allowed to encrypt and decrypt in GCM mode with no padding, which fits AesAlgorithm's
 * AES/GCM/NoPadding transformation.
 */
package com.huawei.ids.core.base.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.spec.AlgorithmParameterSpec;

public class AlgorithmParameterAndroid implements AlgorithmParameter {
    private static final int AES_GCM_KEY_SIZE = 256;

    @Override
    public AlgorithmParameterSpec newInstance(String storageName) {
        return new KeyGenParameterSpec.Builder(storageName,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setKeySize(AES_GCM_KEY_SIZE)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build();
    }

    @Override
    public String getKeyStoreName() {
        return "AndroidKeyStore";
    }
}
