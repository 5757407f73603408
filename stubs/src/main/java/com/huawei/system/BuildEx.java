/*
 * Stand-in for the device framework's system BuildEx: the brand comes from the stock Build.
 */
package com.huawei.system;

import android.os.Build;

public class BuildEx {
    public static String getOsBrand() {
        return Build.BRAND;
    }
}
