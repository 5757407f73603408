package com.huawei.ids.core.base.utils;

/**
 * Method to get the basic properties of the mobile phone
 *
 */
public interface ISystemPropertiesUtil {

    /**
     * Get a system property
     * @param key key
     * @param def def
     * @return attribute value
     */
    String getProp(String key, String def);
}
