/*
 * Turns the collected report data into two origin-data events and sends them through
 * ReportCoreManager. reportMarsRequest picks the Mars or Push NetworkReportData instance and sends
 * it as event "6009", and reportPluginData sends a PluginReportData as event "6010". Both start
 * from buildCommonParams, which reads device, app and region values at send time, then add their
 * own fields, turning maps and lists into text with toString. Each event is also written to the
 * info log with most of the same values.
 */
package com.huawei.hiai.statistics.bigdata.event;

import android.text.TextUtils;

import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugincheck.PluginChecker;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigRegister;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportEventReporter {
    private static final String TAG = "c";
    /**
     * Created empty on the first getDefaultExtras call; setDefaultExtras can replace it, and
     * passing null there makes the next get create a new empty map.
     */
    private static Map<String, String> defaultExtras = null;
    private static Map<String, String> extras = null;
    private static ReportEventReporter instance = null;

    /**
     * Creates the reporter on the first call and returns that same object afterwards; the reporter
     * has no instance fields, so its behaviour does not depend on which instance is used.
     */
    public static ReportEventReporter getInstance() {
        if (instance == null) {
            instance = new ReportEventReporter();
        }
        return instance;
    }

    public static Map<String, String> getDefaultExtras() {
        if (defaultExtras == null) {
            defaultExtras = new HashMap();
        }
        return defaultExtras;
    }

    public static Map<String, String> getExtras() {
        if (extras == null) {
            extras = new HashMap();
        }
        return extras;
    }

    // Device and app fields shared by events 6009 and 6010.
    private LinkedHashMap<String, String> buildCommonParams() {
        // LinkedHashMap keeps insertion order, so these seven keys come first in every event and
        // each event's own fields follow in the order they are put.
        LinkedHashMap<String, String> commonParams = new LinkedHashMap<>();
        commonParams.put("district", String.valueOf(RegionUtil.isAvailable()));
        commonParams.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        commonParams.put("romVersion", DeviceUtil2.getDisplayId());
        commonParams.put("udid", UdidUtil.getUdid());
        commonParams.put("productName", SystemPropertiesUtil.getDeviceModel());
        commonParams.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        commonParams.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        return commonParams;
    }

    /**
     * Precondition: requestList, localVersions, marsResponseList, marsVersions and oucVersions
     * must be non-null, because each is turned into text with toString; a channel instance that
     * was never reset or filled fails here with NullPointerException.
     */
    private void reportNetworkData(NetworkReportData reportData) {
        LinkedHashMap<String, String> reportInfoParams = new LinkedHashMap<>();
        reportInfoParams.putAll(buildCommonParams());
        // String.valueOf turns a null source or networkSource into the text "null", whereas
        // resultCode and errorDetails below go in as they are and may be null values in the map.
        reportInfoParams.put("source", String.valueOf(reportData.getSource()));
        reportInfoParams.put("networkSource", String.valueOf(reportData.getNetworkSource()));
        reportInfoParams.put("startTime", String.valueOf(reportData.getStartTime()));
        reportInfoParams.put("endTime", String.valueOf(reportData.getEndTime()));
        reportInfoParams.put("resultCode", reportData.getResultCode());
        reportInfoParams.put("errorDetails", reportData.getErrorDetails());
        // Collections become their toString text: a list holding x gives "[x]" and a map with a
        // mapped to 1 gives "{a=1}"; after reset they give "[]" and "{}".
        reportInfoParams.put("marsRequestList", reportData.getRequestList().toString());
        reportInfoParams.put("localVersions", reportData.getLocalVersions().toString());
        reportInfoParams.put("marsResponseList", reportData.getMarsResponseList().toString());
        reportInfoParams.put("marsVersions", reportData.getMarsVersions().toString());
        reportInfoParams.put("wlanSwitchStatus", String.valueOf(reportData.getWlanSwitchStatus()));
        // configVersion is read from SilentConfigRegister at send time, not from the report data.
        reportInfoParams.put("configVersion", String.valueOf(SilentConfigRegister.queryResVersion()));
        reportInfoParams.put("oucVersion", reportData.getOucVersions().toString());
        HiAILog.i(TAG, " eventId is: " + "6009" + " source: " + reportData.getSource() + " networkSource: " + reportData.getNetworkSource() + " startTime: " + reportData.getStartTime() + " endTime: " + reportData.getEndTime() + " district： " + RegionUtil.isAvailable() + " appVersion: " + AppUtil.getVersionName(AppContextHolder.getAppContext()) + " romVersion:" + DeviceUtil2.getDisplayId() + " huaweiDeviceType: " + DeviceUtil2.getOsDeviceType() + " harmonyOsDeviceType: " + DeviceUtil2.getDeviceCharacteristics() + " productName: " + SystemPropertiesUtil.getDeviceModel() + " resultCode: " + reportData.getResultCode() + " errorDetails: " + reportData.getErrorDetails() + " responseMessages: " + reportData.getMarsResponseList() + " requestList: " + reportData.getRequestList() + " localVersions: " + reportData.getLocalVersions() + " marsVersions: " + reportData.getMarsVersions() + " oucVersion: " + reportData.getOucVersions() + " wlanSwitchStatus: " + reportData.getWlanSwitchStatus() + " configVersion: " + SilentConfigRegister.queryResVersion());
        DOriginInfo originInfo = new DOriginInfo(reportInfoParams);
        // The Mars and Push instances are shared, so the values sent are whatever was last set on
        // them; this method does not reset them.
        ReportCoreManager.getInstance().onOriginDataReport("6009", originInfo);
    }

    public static void setDefaultExtras(Map<String, String> map) {
        defaultExtras = map;
    }

    public static void setExtras(Map<String, String> map) {
        extras = map;
    }

    // Reports the shared network data collected for the given channel ("Mars" or "Push").
    public void reportMarsRequest(String type) {
        // A null type is logged and ignored before any comparison, because calling equals on it
        // would throw.
        if (type == null) {
            HiAILog.e(TAG, "pluginMarsRequestReport type is null, error!");
            return;
        }
        HiAILog.i(TAG, "pluginMarsRequestReport, type is " + type);
        // Matching is exact and case-sensitive: "mars", or any other value, matches neither branch
        // and is only logged.
        if (type.equals("Mars")) {
            reportNetworkData(NetworkReportData.getMarsInstance());
        } else if (type.equals("Push")) {
            reportNetworkData(NetworkReportData.getPushInstance());
        } else {
            HiAILog.e(TAG, "pluginMarsRequestReport type must be Mars or Push");
        }
    }

    /**
     * Sends one PluginReportData as event "6010"; resultCode, errorDetails, localVersions,
     * cloudVersions, pluginSources, networkType and both OUC lists must be non-null, since each
     * goes through toString, and reset gives all of them empty maps.
     */
    public void reportPluginData(PluginReportData pluginReportData) {
        LinkedHashMap<String, String> reportInfoParam = new LinkedHashMap<>();
        reportInfoParam.putAll(buildCommonParams());
        reportInfoParam.put("startTime", String.valueOf(pluginReportData.getStartTime()));
        reportInfoParam.put("endTime", String.valueOf(pluginReportData.getEndTime()));
        reportInfoParam.put("resultCode", pluginReportData.getResultCode().toString());
        reportInfoParam.put("errorDetails", pluginReportData.getErrorDetails().toString());
        reportInfoParam.put("localVersions", pluginReportData.getLocalVersions().toString());
        reportInfoParam.put("cloudVersions", pluginReportData.getCloudVersions().toString());
        reportInfoParam.put("pluginSources", pluginReportData.getPluginSources().toString());
        reportInfoParam.put("networkType", pluginReportData.getNetworkType().toString());
        // isEmpty is true for both null and "", so the jobFlag key is present only when the flag
        // has text.
        if (!TextUtils.isEmpty(pluginReportData.getJobFlag())) {
            reportInfoParam.put("jobFlag", pluginReportData.getJobFlag());
        }
        // Both conditions must hold: on a car device with pluginSize 3 the event gets powerState
        // and pluginSize "3"; with pluginSize 0, as after reset, or on any other device, both keys
        // are left out.
        if (SilentUpdateUtil2.isCarDevice() && pluginReportData.getPluginSize() > 0) {
            reportInfoParam.put("powerState", pluginReportData.getPowerState());
            reportInfoParam.put("pluginSize", String.valueOf(pluginReportData.getPluginSize()));
            HiAILog.i(TAG, " eventId is: " + "6010" + " powerState: " + pluginReportData.getPowerState() + " pluginSize: " + pluginReportData.getPluginSize());
        }
        reportInfoParam.put("oucPluginSuccessList", pluginReportData.getOucPluginSuccessList().toString());
        reportInfoParam.put("oucPluginFailList", pluginReportData.getOucPluginFailList().toString());
        reportInfoParam.put("priority", pluginReportData.getPriority());
        // batchSwitch is always sent, and is "0" if it was never set, since reset does not touch
        // it.
        reportInfoParam.put("batchSwitch", String.valueOf(pluginReportData.getBatchSwitch()));
        HiAILog.i(TAG, " eventId is: " + "6010" + " startTime: " + pluginReportData.getStartTime() + " endTime: " + pluginReportData.getEndTime() + " district： " + RegionUtil.isAvailable() + " appVersion: " + AppUtil.getVersionName(AppContextHolder.getAppContext()) + " romVersion:" + DeviceUtil2.getDisplayId() + " huaweiDeviceType: " + DeviceUtil2.getOsDeviceType() + " harmonyOsDeviceType: " + DeviceUtil2.getDeviceCharacteristics() + " productName: " + SystemPropertiesUtil.getDeviceModel() + " resultCode: " + pluginReportData.getResultCode() + " errorDetails: " + pluginReportData.getErrorDetails() + " localVersions: " + pluginReportData.getLocalVersions().toString() + " cloudVersions: " + pluginReportData.getCloudVersions().toString() + " pluginSources: " + pluginReportData.getPluginSources().toString() + " networkInfos: " + pluginReportData.getNetworkType().toString() + " OucPluginSuccessList: " + pluginReportData.getOucPluginSuccessList().toString() + " OucPluginFailList: " + pluginReportData.getOucPluginFailList().toString() + " priority: " + pluginReportData.getPriority() + " batchSwitch: " + pluginReportData.getBatchSwitch());
        DOriginInfo originInfo = new DOriginInfo(reportInfoParam);
        // PluginChecker.checkPlugins(true) runs before the event is sent and
        // PluginInfoManager.mergePluginInfos runs after it, on every call, so each plugin report
        // also triggers both.
        PluginChecker.checkPlugins(true);
        ReportCoreManager.getInstance().onOriginDataReport("6010", originInfo);
        PluginInfoManager.getInstance().mergePluginInfos();
    }
}
