package com.huawei.intelligence.utils;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.config.IntelligenceConfig;

/**
 * component classes
 */
public class ComponentAware {

    /**
     * Return assembly using key
     *
     * @param key
     * @return componentObject
     */
    public static <T> T getComponent(Class<T> key) {
        // Every static lookup resolves the current container anew.
        return getContainer().getComponent(key);
    }

    /**
     * Returns the configuration object
     *
     * @return
     */
    public static IntelligenceConfig getConfig() {
        return getComponent(IntelligenceConfig.class);
    }

    /**
     * Container
     *
     * @return
     */
    public static Container getContainer() {
        return Container.getCurrent();
    }

    /**
     * Return component object by name
     *
     * @param key
     * @return
     */
    public static <T> T getComponent(String key) {
        // The result type is whatever the caller assigns it to, so the key must name a component
        // of that type.
        return getContainer().getComponent(key);
    }


}
