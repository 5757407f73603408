/*
 * Implements Params on top of an Android Bundle. Values go in through put, which accepts only
 * booleans, strings and the Android wrappers for Parcelable and IBinder. They come back out
 * wrapped again as AndroidPackable or AndroidRemoteObj.
 */
package com.huawei.ids.core.local.common;

import android.os.Bundle;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.Packable;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * 模块管理类/管理跨进程接口的参数
 *
 */
public class AndroidParams implements Params {
    private static final String TAG = "AndroidParams";

    private final Bundle bundle;

    public AndroidParams(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Params createNew() {
        // The new instance has its own empty Bundle and shares nothing with this one.
        return new AndroidParams(new Bundle());
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public <T extends Packable> ArrayList<T> getPackableArrayList(String key) throws IdsException {
        // A missing key gives an empty, mutable list rather than null.
        if (!bundle.containsKey(key)) {
            return new ArrayList<>();
        }

        // Each Parcelable is wrapped in an AndroidPackable. The cast to T is unchecked, so callers
        // must ask for a type that AndroidPackable satisfies.
        return new ArrayList<>(bundle.getParcelableArrayList(key).stream()
                .map(parcelable -> (T) new AndroidPackable(parcelable))
                .collect(Collectors.toList()));
    }

    @Override
    public String getString(String key) {
        return bundle.getString(key);
    }

    @Override
    public void put(String key, Object value) {
        // Any other type, including numbers and null, throws IdsException with PARAM_INVALID.
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (boolean) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof AndroidPackable) {
            bundle.putParcelable(key, ((AndroidPackable) value).getParcelable());
        } else if (value instanceof AndroidRemoteObj) {
            bundle.putBinder(key, ((AndroidRemoteObj) value).getIBinder());
        } else {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "value type not support");
        }
    }

    @Override
    public void setClassLoader(ClassLoader classLoader) {
        bundle.setClassLoader(classLoader);
    }

    @Override
    public <T extends Packable> T getPackable(String key) throws IdsException {
        // Wraps whatever the Bundle holds, so a missing key gives a wrapper around null rather
        // than an error.
        return (T) new AndroidPackable(bundle.getParcelable(key));
    }

    @Override
    public <T extends IRemoteObj> T getRemoteObj(String key) throws IdsException {
        // Binders work the same way: a missing key yields an AndroidRemoteObj holding null.
        return (T) new AndroidRemoteObj(bundle.getBinder(key));
    }
}
