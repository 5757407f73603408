/*
 * Wraps an Android Parcelable as an SDK Packable so AndroidParams can store and read it in a
 * Bundle.
 */
package com.huawei.ids.core.local.common;

import android.os.Parcelable;

import com.huawei.ids.core.sdk.Packable;

/**
 * Packable 实现类
 *
 */
public class AndroidPackable implements Packable {
    private final Parcelable parcelable;

    public AndroidPackable(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }
}
