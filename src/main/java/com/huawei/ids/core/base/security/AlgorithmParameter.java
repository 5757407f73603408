/*
 * Names a key store and builds key-generation parameters for a named key.
 */
package com.huawei.ids.core.base.security;

import java.security.spec.AlgorithmParameterSpec;

public interface AlgorithmParameter extends AlgorithmParameterSpec {
    String getKeyStoreName();

    AlgorithmParameterSpec newInstance(String storageName);
}
