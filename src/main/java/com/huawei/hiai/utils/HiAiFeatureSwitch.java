/*
 * Reports whether the feature is supported; the answer is false for any context, including null.
 */
package com.huawei.hiai.utils;

import android.content.Context;

public class HiAiFeatureSwitch {
    public static boolean isSupported(Context context) {
        return false;
    }
}
