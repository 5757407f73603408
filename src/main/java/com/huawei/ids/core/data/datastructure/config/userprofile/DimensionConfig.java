/*
 * Holds one dimension of the user-profile config: the dimension's name and the standard type of
 * its values. Both are only read through getters, and no setter is declared.
 */
package com.huawei.ids.core.data.datastructure.config.userprofile;

/**
 * 功能描述 维度配置项
 *
 */
public class DimensionConfig {
    /**
     * Dimension name, the key of the dimension in a profile's content.
     */
    private String type;

    /**
     * Standard type of the dimension's values, or "unknown".
     */
    private String schema;

    public String getType() {
        return type;
    }

    public String getSchema() {
        return schema;
    }
}
