/*
 * Stand-in for the HiAnalytics SDK (an analytics service is not rebuilt). Events are kept in
 * memory until onReport, which clears them; nothing leaves the device.
 */
package com.huawei.hianalytics.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HiAnalytics {
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void onEvent(int type, String eventId, LinkedHashMap<String, String> content) {
        EVENTS.add(eventId + content);
    }

    public static synchronized void onStreamEvent(int type, String eventId, LinkedHashMap<String, String> content) {
        EVENTS.add(eventId + content);
    }

    public static synchronized void onReport() {
        EVENTS.clear();
    }
}
