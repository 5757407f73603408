package com.huawei.intelligence.module;

import com.huawei.intelligence.component.Container;

import java.util.function.Supplier;

/**
 * Abstract call file, used internally by the system
 */
public abstract class AbstractModule implements IntelligenceModule {

    /**
     * Get container
     *
     * @return
     */
    protected Container getContainer() {
        // Looked up on every call, so registrations go to whichever container is current at that
        // moment, not the one current at construction.
        return Container.getCurrent();
    }

    /**
     * Register
     *
     * @param type
     * @param component
     * @param <T>
     */
    protected <T> void registerComponent(Class<T> type, T component) {
        // Registers a ready instance under its type.
        getContainer().registerComponent(type, component);
    }

    /**
     * registered
     *
     * @param type
     * @param supplier
     * @param <T>
     */
    protected <T> void registerLazyComponent(Class<T> type, Supplier<T> supplier) {
        // Hands over the supplier rather than an instance, keyed by type.
        getContainer().registerLazyComponent(type, supplier);
    }

    /**
     * Register
     *
     * @param key
     * @param component
     */
    protected void registerComponent(String key, Object component) {
        // String-keyed variant for components that share a type, such as several thread pools.
        getContainer().registerComponent(key, component);
    }

    /**
     * registered
     *
     * @param key
     * @param supplier
     * @param <T>
     */
    protected <T> void registerLazyComponent(String key, Supplier<T> supplier) {
        getContainer().registerLazyComponent(key, supplier);
    }
}
