/*
 * Holds the CE and DE content provider authorities as static strings. Both start with fixed
 * defaults, setPackageName replaces them, and each getter parses the current value into a Uri.
 */
package com.huawei.ids.sdk;

import android.net.Uri;

import java.util.Locale;

/**
 * Holds the content provider authorities used by the ids sdk.
 *
 */
public class IdsSdk {
    private static final String IDS_CE_PROVIDER = ".provider.idsCeProvider";
    private static final String IDS_DE_PROVIDER = ".provider.idsDeProvider";
    private static String ceAuthority = "content://com.huawei.provider.hiaiengine";
    private static String deAuthority = "content://com.huawei.deprovider.hiai";

    public static Uri getCeAuthority() {
        return Uri.parse(ceAuthority);
    }

    public static Uri getDeAuthority() {
        return Uri.parse(deAuthority);
    }

    public static void setPackageName(final String packageName) {
        ceAuthority = String.format(Locale.ENGLISH, "content://%s%s", packageName, IDS_CE_PROVIDER);
        deAuthority = String.format(Locale.ENGLISH, "content://%s%s", packageName, IDS_DE_PROVIDER);
    }
}
