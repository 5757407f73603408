/*
 * Stand-in for the device framework's BuildEx (com.huawei.android.os, outside code): the EMUI SDK
 * level from the system property the device sets, 0 on a device without one.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

public class BuildEx {
    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }

    public static String getUDID() {
        return android.os.Build.getSerial();
    }
}
