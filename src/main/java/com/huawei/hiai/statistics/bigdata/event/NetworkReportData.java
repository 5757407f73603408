/*
 * Holds the mutable fields of one network report and keeps two shared instances, one per channel,
 * reached through getMarsInstance and getPushInstance. Callers fill an instance through its
 * setters and putOucVersion, ReportEventReporter reads it back through the getters to build its
 * report, and reset clears it for the next round. The request list and the Mars, local-version and
 * response maps start as null and get values only from reset or their setters; oucVersions alone
 * starts as an empty map.
 */
package com.huawei.hiai.statistics.bigdata.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkReportData {
    /**
     * Created lazily by getMarsInstance and, in the code here, never replaced afterwards, so every
     * caller shares the same object.
     */
    private static NetworkReportData sMarsInstance = null;
    private static NetworkReportData sPushInstance = null;
    private long endTime;
    private String errorDetails;
    private Map<String, String> localVersions;
    private long startTime;
    private Map<String, String> marsResponseList;
    private Map<String, String> marsVersions;
    private Map<String, String> oucVersions = new HashMap();
    private String networkSource;
    private String resultCode;
    private List<String> requestList;
    private String source;
    private int wlanSwitchStatus;

    /**
     * Synchronized so that two threads making the first call together still end up with one single
     * instance.
     */
    public static synchronized NetworkReportData getMarsInstance() {
        if (sMarsInstance == null) {
            sMarsInstance = new NetworkReportData();
        }
        return sMarsInstance;
    }

    public static synchronized NetworkReportData getPushInstance() {
        if (sPushInstance == null) {
            sPushInstance = new NetworkReportData();
        }
        return sPushInstance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWlanSwitchStatus(int status) {
        this.wlanSwitchStatus = status;
    }

    /**
     * Empties every field: strings become "", times and the WLAN status become 0, and each
     * collection becomes a new empty one, so the getters return non-null collections and isInvalid
     * returns false afterwards.
     */
    public void reset() {
        this.source = "";
        this.networkSource = "";
        this.startTime = 0;
        this.endTime = 0;
        this.resultCode = "";
        this.errorDetails = "";
        this.requestList = new ArrayList();
        this.marsResponseList = new HashMap();
        this.marsVersions = new HashMap();
        this.localVersions = new HashMap();
        this.oucVersions = new HashMap();
        this.wlanSwitchStatus = 0;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getErrorDetails() {
        return this.errorDetails;
    }

    public Map<String, String> getLocalVersions() {
        return this.localVersions;
    }

    public Map<String, String> getMarsVersions() {
        return this.marsVersions;
    }

    public String getNetworkSource() {
        return this.networkSource;
    }

    public Map<String, String> getOucVersions() {
        return this.oucVersions;
    }

    public List<String> getRequestList() {
        return this.requestList;
    }

    public Map<String, String> getMarsResponseList() {
        return this.marsResponseList;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getSource() {
        return this.source;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getWlanSwitchStatus() {
        return this.wlanSwitchStatus;
    }

    /**
     * True when any of the four collections the report turns into text is still null, for example
     * on an instance that was never reset and only had setRequestList called; oucVersions is not
     * tested because no code here ever sets it to null.
     */
    public boolean isInvalid() {
        return this.requestList == null || this.marsResponseList == null || this.localVersions == null || this.marsVersions == null;
    }

    /**
     * Adds to the current oucVersions map; a later reset swaps in a new map, so entries added
     * before the reset do not reach the next report.
     */
    public void putOucVersion(String key, String value) {
        this.oucVersions.put(key, value);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorDetails(String error) {
        this.errorDetails = error;
    }

    public void setLocalVersions(Map<String, String> versions) {
        this.localVersions = versions;
    }

    public void setMarsVersions(Map<String, String> versions) {
        this.marsVersions = versions;
    }

    public void setNetworkSource(String source) {
        this.networkSource = source;
    }

    public void setRequestList(List<String> requestList) {
        this.requestList = requestList;
    }

    public void setMarsResponseList(Map<String, String> responseList) {
        this.marsResponseList = responseList;
    }

    public void setResultCode(String code) {
        this.resultCode = code;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
