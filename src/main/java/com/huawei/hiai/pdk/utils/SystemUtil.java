/*
 * Supplies the device id and the locale tag that requests send.
 */
package com.huawei.hiai.pdk.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Device id and locale as the cloud requests send them.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getDeviceId() {
        String serial = SystemPropertiesUtil.getProp("ro.serialno", "");
        // When the serial property is empty or unreadable, the build fingerprint is used instead.
        return serial.isEmpty() ? Build.FINGERPRINT : serial;
    }

    public static String getSystemLocation() {
        Locale locale = Locale.getDefault();
        // Language and country are joined by a hyphen, for example "en-US"; a locale without a
        // country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
