/*
 * Wraps a loader so that it can be used for one load only, after which it refuses further calls.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Objects;

import lombok.NonNull;

public class OneOffLoader<T> implements ComponentLoader<T> {
    @NonNull
    private ComponentLoader<T> real;

    public OneOffLoader(@NonNull ComponentLoader<T> real) {
        Objects.requireNonNull(real, "real is marked non-null but is null");
        this.real = real;
    }

    public static <T> OneOffLoader<T> asOneOff(ComponentLoader<T> real) {
        return new OneOffLoader<>(real);
    }

    @Override
    public void loadTo(T t) {
        Assert.notNull(real, "This loader is designed as one-off usage"
                + ", it means that you should recreate one if you want to load again : " + real);

        real.loadTo(t);
        // Clearing the reference makes a second loadTo fail the assertion above and lets the
        // wrapped loader be released.
        real = null;
    }
}
