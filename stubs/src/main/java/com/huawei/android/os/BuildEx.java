package com.huawei.android.os;

import android.os.Build;

/**
 * Stand-in for the device framework's BuildEx (build facts the stock framework lacks). The
 * framework is not rebuilt here: it reports a current system level and the stock serial as UDID.
 */
public class BuildEx {
    public static String getUDID() {
        return Build.getSerial();
    }

    public static class VERSION {
        public static final int EMUI_SDK_INT = 33;
    }
}
