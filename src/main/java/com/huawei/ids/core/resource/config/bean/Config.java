package com.huawei.ids.core.resource.config.bean;

/**
 * 配置类
 *
 */
public interface Config {

    /**
     * 判断配置是否有效
     *
     * @return boolean
     */
    default boolean isValid() {
        // Types that do not override this are always treated as invalid, so each config must state
        // its own rules.
        return false;
    }
}
