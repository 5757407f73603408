/*
 * Wraps an ordered string map used for origin and maintenance reports. It keeps and returns the
 * very map it was given, so a change made by either holder shows through to the other.
 */
package com.huawei.hiai.pdk.bigreport;

import java.util.LinkedHashMap;

/**
 * One origin-data report: its fields in order.
 */
public class DOriginInfo {
    private final LinkedHashMap<String, String> originInfo;

    public DOriginInfo(LinkedHashMap<String, String> originInfo) {
        this.originInfo = originInfo;
    }

    public LinkedHashMap<String, String> getOriginInfo() {
        return originInfo;
    }
}
