/*
 * Stand-in for the device's hardware keystore provider (com.huawei.security.keystore, outside
 * code). The device keystore is not rebuilt: the provider installs under its name but offers no
 * key store or cipher, so key requests fail and the app takes its path for devices without one.
 */
package com.huawei.security.keystore;

import java.security.Provider;
import java.security.Security;

public class HwUniversalKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;

    private static final String NAME = "HwUniversalKeyStoreProvider";

    public HwUniversalKeyStoreProvider() {
        super(NAME, "1.0", "stand-in for the device hardware keystore; offers no services");
    }

    public static void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new HwUniversalKeyStoreProvider());
        }
    }
}
