/*
 * Fans one loadTo call out to several loaders in the order they were given, so later loaders see
 * what earlier ones set.
 */
package com.huawei.intelligence.component;

import lombok.NonNull;

public class CompositeLoader<T> implements ComponentLoader<T> {
    @NonNull
    private ComponentLoader<T>[] reals;

    public CompositeLoader(ComponentLoader<T>[] loaders) {
        // Copies the given array, so later changes to the caller's array do not affect which
        // loaders run.
        reals = new ComponentLoader[loaders.length];
        System.arraycopy(loaders, 0, reals, 0, loaders.length);
    }

    @SafeVarargs
    public static <T> CompositeLoader<T> composeOf(ComponentLoader<T>... loaders) {
        return new CompositeLoader<>(loaders);
    }

    @Override
    public void loadTo(T t) {
        for (ComponentLoader<T> real : reals) {
            real.loadTo(t);
        }
    }
}
