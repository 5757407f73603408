/*
 * Turns a PushChannelEvent into an origin-data report under event id "6014". It builds a map of
 * device and engine attributes, appends the event's result code, from and to, logs those three and
 * hands the map to ReportCoreManager. One instance is created lazily under the class lock, and the
 * device attributes are read afresh on every report.
 */
package com.huawei.hiai.core.statistics.push;

import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.LinkedHashMap;

public class PushChannelReporter {
    private static PushChannelReporter instance = null;

    /**
     * The whole method is synchronized, so at most one instance is ever created, at the cost of
     * taking the lock on every call.
     */
    public static synchronized PushChannelReporter getInstance() {
        if (instance == null) {
            instance = new PushChannelReporter();
        }
        return instance;
    }

    /**
     * Nothing is cached: each call re-reads region availability, version, ROM display id, UDID,
     * model and device types, in the fixed key order put below.
     */
    private LinkedHashMap<String, String> buildCommonParams() {
        String district = String.valueOf(RegionUtil.isAvailable());
        String aiengineVersion = AppUtil.getVersionName(AppContextHolder.getAppContext());
        String romVersion = DeviceUtil2.getDisplayId();
        String udid = UdidUtil.getUdid();
        String devModel = SystemPropertiesUtil.getDeviceModel();
        String deviceType = DeviceUtil2.getOsDeviceType();
        String devCha = DeviceUtil2.getDeviceCharacteristics();

        LinkedHashMap<String, String> commonParams = new LinkedHashMap<>();
        commonParams.put("district", district);
        commonParams.put("aiengineVersion", aiengineVersion);
        commonParams.put("romVersion", romVersion);
        commonParams.put("udid", udid);
        commonParams.put("productName", devModel);
        commonParams.put("huaweiDeviceType", deviceType);
        commonParams.put("harmonyOsDeviceType", devCha);
        return commonParams;
    }

    /**
     * channelEvent must not be null, since its getters are called immediately.
     */
    public void reportChannelEvent(PushChannelEvent channelEvent) {
        String from = channelEvent.getFrom();
        String to = channelEvent.getTo();
        String resultCode = channelEvent.getResultCode();

        LinkedHashMap<String, String> eventContent = new LinkedHashMap<>();
        // Common attributes go in first, so the ordered map places them before the event's own
        // three keys; none of the shown keys overlap.
        eventContent.putAll(buildCommonParams());
        eventContent.put("resultCode", resultCode);
        eventContent.put("from", from);
        eventContent.put("to", to);
        // The values are read back from the map. Only the three event fields are logged, not the
        // UDID or other device attributes.
        HiAILog.i("PushChannelReport", " eventId is: 6014 from: " + eventContent.get("from") + " to: " + eventContent.get("to") + " resultCode: " + eventContent.get("resultCode"));
        DOriginInfo oriRepoInfo = new DOriginInfo(eventContent);

        // The event id is passed as the string "6014", the same id written in the log line above.
        ReportCoreManager.getInstance().onOriginDataReport("6014", oriRepoInfo);
    }
}
