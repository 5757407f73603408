/*
 * Classifies the chipset by substring or prefix tests on the lowercased hardware property. Each
 * check reads the property again, and an empty or unreadable property gives "", so every test is
 * then false.
 */
package com.huawei.hiai.pdk.utils;

import java.util.Locale;

/**
 * The chipset family, from the hardware system property.
 */
public final class ChipsetPlatformUtil {
    private ChipsetPlatformUtil() {
    }

    public static String getHardWareProperty() {
        // Lowercased with a fixed English locale so the result doesn't depend on the device's
        // language.
        return SystemPropertiesUtil.getProp("ro.hardware", "").toLowerCase(Locale.ENGLISH);
    }

    public static boolean isKirin970() {
        return getHardWareProperty().contains("kirin970");
    }

    public static boolean isKirin980() {
        return getHardWareProperty().contains("kirin980");
    }

    public static boolean isKirin990() {
        return getHardWareProperty().contains("kirin990");
    }

    public static boolean isQcomPlatform() {
        return getHardWareProperty().startsWith("qcom");
    }

    public static boolean isMtkPlatform() {
        // A prefix test only, so any hardware value that begins with "mt" matches.
        return getHardWareProperty().startsWith("mt");
    }

    public static boolean isOrlando() {
        return getHardWareProperty().contains("orlando");
    }
}
