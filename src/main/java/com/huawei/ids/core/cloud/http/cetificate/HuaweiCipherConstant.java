/*
 * Holds a fixed set of cipher suite names in an unmodifiable list, so a caller that tries to add
 * or remove one gets UnsupportedOperationException. The private constructor keeps the class from
 * being instantiated.
 */
package com.huawei.ids.core.cloud.http.cetificate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The TLS 1.2 cipher suites that the https sockets may use: forward secret key exchange with
 * authenticated encryption only.
 */
public final class HuaweiCipherConstant {
    public static final List<String> CIPHER_SUITE_LIST = Collections.unmodifiableList(Arrays.asList(
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384"));

    private HuaweiCipherConstant() {
    }
}
