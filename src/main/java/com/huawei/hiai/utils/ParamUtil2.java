/*
 * Helpers that empty a Bundle and read a Parcelable from one, reporting failure as an empty
 * Optional instead of an exception.
 */
package com.huawei.hiai.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

public class ParamUtil2 {
    private ParamUtil2() {
    }

    public static void clearBundle(Bundle data) {
        if (data != null) {
            HiAILog.i("ParamUtil", "bundle clear");
            // The class loader is set before clear, so any unpacking of the bundle's parcel
            // resolves classes through this app's loader.
            data.setClassLoader(ParamUtil2.class.getClassLoader());
            data.clear();
        }
    }

    public static <T extends Parcelable> Optional<T> getParcelableOptional(Bundle data, String keyName) {
        if (data == null || TextUtils.isEmpty(keyName)) {
            return Optional.empty();
        }
        try {
            // A missing key and a null value both give an empty Optional.
            return Optional.ofNullable(data.getParcelable(keyName));
        } catch (RuntimeException e) {
            HiAILog.e("ParamUtil", "getParcelable runtime error");
            return Optional.empty();
        }
    }
}
