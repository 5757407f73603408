package com.huawei.hianalytics;

/**
 * The report policy that AnalyticsConfig holds; it carries no settings of its own yet.
 */
public class EventPolicy {
}
