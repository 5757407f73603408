/*
 * A mutable settings holder for the analytics module, with every field public and plain setters
 * that assign without checks. Defaults are set at declaration: encryption off, a fresh
 * EventPolicy, 30 retention days, a 7-day report interval, report mode 1 and an empty prefix.
 * Strings, the header map and the three Boolean wrappers start as null. The copy constructor
 * transfers every field, but the policy and header map are shared by reference, so changing them
 * through one instance also changes them in the other.
 */
package com.huawei.hianalytics;

import java.util.Map;

public class AnalyticsConfig {
    public boolean cacheEnabled;
    public Map<String, String> customHeaders;
    public boolean encrypted = false;
    public EventPolicy policy = new EventPolicy();
    public String channel;
    public String region;
    public String version;
    public String userId;
    public String sessionId;
    public String packageName;
    public String deviceId;
    public int retentionDays = 30;
    public int reportIntervalDays = 7;
    public String appKey;
    public int reportMode = 1;
    public boolean forceUpload;
    public boolean autoReport;
    /**
     * These three are boxed, so besides true and false they can hold null, which is also their
     * starting value.
     */
    public Boolean enabled;
    public Boolean debugMode;
    public Boolean reportEnabled;
    public String prefix = "";

    /**
     * Leaves all fields at their declared defaults.
     */
    public AnalyticsConfig() {
        // This method is empty on purpose
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setDebugMode(Boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setReportEnabled(Boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * 设置前缀.
     *
     * @param prefix 前缀字符串
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 设置渠道
     *
     * @param channel 渠道
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 设置region
     *
     * @param region Region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * 设置version
     *
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置自定义的Header
     *
     * @param customHeaders 自定义的Headers
     */
    public void setCustomHeaders(Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setReportMode(int reportMode) {
        this.reportMode = reportMode;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setAutoReport(boolean autoReport) {
        this.autoReport = autoReport;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReportIntervalDays(int reportIntervalDays) {
        this.reportIntervalDays = reportIntervalDays;
    }

    public void setRetentionDays(int retentionDays) {
        this.retentionDays = retentionDays;
    }

    public void setForceUpload(boolean forceUpload) {
        this.forceUpload = forceUpload;
    }

    /**
     * A null policy yields a new EventPolicy on each call that is never stored, so changes made to
     * it are lost; otherwise the stored object itself is returned.
     */
    public EventPolicy getPolicy() {
        return policy == null ? new EventPolicy() : policy;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 拷贝构造函数
     */
    public AnalyticsConfig(AnalyticsConfig otherConfig) {
        // A null otherConfig throws NullPointerException at this first access. The policy is
        // assigned directly rather than through getPolicy, so a null policy is copied as null.
        this.policy = otherConfig.policy;
        setAutoReport(otherConfig.autoReport);
        setUserId(otherConfig.userId);
        setSessionId(otherConfig.sessionId);
        setChannel(otherConfig.channel);
        setVersion(otherConfig.version);
        setPrefix(otherConfig.prefix);
        setRegion(otherConfig.region);
        setCacheEnabled(otherConfig.cacheEnabled);
        setRetentionDays(otherConfig.retentionDays);
        setReportIntervalDays(otherConfig.reportIntervalDays);
        setEncrypted(otherConfig.encrypted);
        // Only the map reference is copied, not its entries.
        setCustomHeaders(otherConfig.customHeaders);
        setDeviceId(otherConfig.deviceId);
        setEnabled(otherConfig.enabled);
        setDebugMode(otherConfig.debugMode);
        setReportEnabled(otherConfig.reportEnabled);
        setReportMode(otherConfig.reportMode);
        setPackageName(otherConfig.packageName);
        setForceUpload(otherConfig.forceUpload);
        // appKey has no setter, so it is assigned directly.
        this.appKey = otherConfig.appKey;
    }
}
