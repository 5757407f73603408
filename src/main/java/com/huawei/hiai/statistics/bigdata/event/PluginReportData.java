/*
 * Collects the fields of one plugin report as plain fields with getters and setters, and
 * ReportEventReporter.reportPluginData reads them back to build its report. Unlike
 * NetworkReportData it has no shared instance, so each caller owns the object it creates. On a new
 * object every map is null, so reset or the map setters must run before the object is reported.
 * isInvalid tells whether six of those maps are present.
 */
package com.huawei.hiai.statistics.bigdata.event;

import java.util.HashMap;
import java.util.Map;

public class PluginReportData {
    private long startTime;
    private long endTime;
    private Map<String, String> cloudVersions;
    private Map<String, String> localVersions;
    private Map<String, String> errorDetails;
    private Map<String, String> networkType;
    private Map<String, String> pluginSources;
    private Map<String, String> oucPluginFailList;
    private Map<String, String> oucPluginSuccessList;
    private Map<String, String> resultCode;
    private String priority;
    private String jobFlag;
    private String powerState;
    private int pluginSize;
    private int batchSwitch;

    public void setPluginSize(int pluginSize) {
        this.pluginSize = pluginSize;
    }

    public void setPluginSources(Map<String, String> pluginSources) {
        this.pluginSources = pluginSources;
    }

    public void setPowerState(String powerState) {
        this.powerState = powerState;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setResultCode(Map<String, String> resultCode) {
        this.resultCode = resultCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the times and pluginSize to 0, priority to "default", powerState to "" and all eight
     * maps to new empty ones. jobFlag and batchSwitch keep their values across a reset, so a value
     * set for one report stays on the same object for the next unless it is set again.
     */
    public void reset() {
        this.startTime = 0;
        this.endTime = 0;
        this.localVersions = new HashMap();
        this.cloudVersions = new HashMap();
        this.pluginSources = new HashMap();
        this.networkType = new HashMap();
        this.resultCode = new HashMap();
        this.errorDetails = new HashMap();
        this.oucPluginSuccessList = new HashMap();
        this.oucPluginFailList = new HashMap();
        // After reset, priority always has a value for the report unless setPriority later passes
        // null.
        this.priority = "default";
        this.powerState = "";
        // A pluginSize of 0 keeps powerState and pluginSize out of the report, because
        // reportPluginData adds them only on a car device with a size above 0.
        this.pluginSize = 0;
    }

    public int getBatchSwitch() {
        return this.batchSwitch;
    }

    public Map<String, String> getCloudVersions() {
        return this.cloudVersions;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public Map<String, String> getErrorDetails() {
        return this.errorDetails;
    }

    public String getJobFlag() {
        return this.jobFlag;
    }

    public Map<String, String> getLocalVersions() {
        return this.localVersions;
    }

    public Map<String, String> getNetworkType() {
        return this.networkType;
    }

    public Map<String, String> getOucPluginFailList() {
        return this.oucPluginFailList;
    }

    public Map<String, String> getOucPluginSuccessList() {
        return this.oucPluginSuccessList;
    }

    public int getPluginSize() {
        return this.pluginSize;
    }

    public Map<String, String> getPluginSources() {
        return this.pluginSources;
    }

    public String getPowerState() {
        return this.powerState;
    }

    public String getPriority() {
        return this.priority;
    }

    public Map<String, String> getResultCode() {
        return this.resultCode;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * True when any of these six maps is null, for example on a new object where only
     * setLocalVersions was called; errorDetails and networkType are not among the maps it tests.
     */
    public boolean isInvalid() {
        return this.localVersions == null || this.cloudVersions == null || this.pluginSources == null || this.resultCode == null || this.oucPluginSuccessList == null || this.oucPluginFailList == null;
    }

    public void setBatchSwitch(int batchSwitch) {
        this.batchSwitch = batchSwitch;
    }

    public void setCloudVersions(Map<String, String> cloudVersions) {
        this.cloudVersions = cloudVersions;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorDetails(Map<String, String> errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setJobFlag(String jobFlag) {
        this.jobFlag = jobFlag;
    }

    public void setLocalVersions(Map<String, String> localVersions) {
        this.localVersions = localVersions;
    }

    public void setNetworkType(Map<String, String> networkType) {
        this.networkType = networkType;
    }

    public void setOucPluginFailList(Map<String, String> failList) {
        this.oucPluginFailList = failList;
    }

    public void setOucPluginSuccessList(Map<String, String> successList) {
        this.oucPluginSuccessList = successList;
    }
}
