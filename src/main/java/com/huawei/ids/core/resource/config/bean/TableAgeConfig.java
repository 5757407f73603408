/*
 * Describes how long rows of one table are kept: an aging type (time or number), a key-to-value
 * scope map, and separate retention limits for the domestic and overseas cases, all read from JSON
 * under their serialized names.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 表老化配置类，定义了表的保存时间
 *
 */
@Data
@AllArgsConstructor
public class TableAgeConfig implements Config {
    /**
     * 基于时间的老化
     */
    public static final String TIME_AGE_TYPE = "time";

    /**
     * 基于数量的老化
     */
    public static final String NUMBER_AGE_TYPE = "number";

    /**
     * 表名
     */
    @SerializedName("tableName")
    private String tableName;

    /**
     * 字段比较的键和值
     */
    @SerializedName("keyScope")
    private Map<String, String> keyScope = new HashMap<>();

    /**
     * 老化类型
     */
    @SerializedName("type")
    private String type;

    /**
     * 国内有效时间
     */
    @SerializedName("ttlChina")
    private long ttlChina;

    /**
     * 海外有效时间
     */
    @SerializedName("ttlOversea")
    private long ttlOversea;

    @Override
    public boolean isValid() {
        // The type must equal one of the two constants exactly, so null or a different case fails,
        // and both limits must be strictly positive; for example, type "time" with ttlChina 0 is
        // rejected.
        return Arrays.asList(TIME_AGE_TYPE, NUMBER_AGE_TYPE).contains(type)
                && ttlChina > 0
                && ttlOversea > 0;
    }
}
