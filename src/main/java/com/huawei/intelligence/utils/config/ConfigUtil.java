/*
 * Static shortcut returning the IntelligenceConfig component from the current container, the same
 * lookup that ComponentAware.getConfig performs.
 */
package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.Container;

public class ConfigUtil {

    private ConfigUtil() {}

    /**
     * Gets the current configuration
     *
     * @return
     */
    public static IntelligenceConfig getCurrent() {
        return Container.getCurrent().getComponent(IntelligenceConfig.class);
    }
}
