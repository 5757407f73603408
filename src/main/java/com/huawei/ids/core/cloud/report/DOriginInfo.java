/*
 * Carries report fields as an ordered map; the map is stored and returned as the same reference,
 * so changes the caller makes show through.
 */
package com.huawei.ids.core.cloud.report;

import java.util.LinkedHashMap;

public class DOriginInfo {
    private LinkedHashMap<String, String> originInfo;

    public DOriginInfo(LinkedHashMap<String, String> mapInfo) {
        originInfo = mapInfo;
    }

    public LinkedHashMap<String, String> getOriginInfo() {
        return originInfo;
    }

    public void setOriginInfo(LinkedHashMap<String, String> linkedHashMap) {
        originInfo = linkedHashMap;
    }
}
