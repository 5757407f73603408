/*
 * Names the standard value types; each constant's string is the key StandardChecker uses to look
 * up that type's pattern.
 */
package com.huawei.ids.core.data.datastructure.standard.userprofile;

/**
 * 保存的标准的对应类型
 *
 */
public enum StandardType {

    /**
     * 最近几天
     */
    TIME_RECENT_DAY("timeRecentDay"),

    /**
     * 一周中的包含哪几天
     */
    TIME_WEEK("timeWeek"),

    /**
     * 工作日标识（0或1）
     */
    TIME_WORK_DAY("timeWorkDay"),

    /**
     * GEO 定位
     */
    SPATIAL("spatial");

    private final String value;

    StandardType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
