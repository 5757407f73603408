/*
 * Holds one dataId's entry from the structure configuration JSON: a schemaId, a value string and a
 * map of DimensionConfig entries, which UserProfileDataStructureConfig re-keys by each dimension's
 * type.
 */
package com.huawei.ids.core.data.datastructure.config.userprofile;

import java.util.Map;

/**
 * 功能描述 DataID配置项
 *
 */
public class DataIdConfig {
    private String schemaId;

    private String value;

    private Map<String, DimensionConfig> dimensions;

    public Map<String, DimensionConfig> getDimensions() {
        return dimensions;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public String getValue() {
        return value;
    }

    public void setDimensions(Map<String, DimensionConfig> dimensions) {
        this.dimensions = dimensions;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
