/*
 * A report record whose constructor fills the inherited network-type map with a single "HiAi"
 * entry. That entry is either a marker saying the AI engine center is closed, or the current
 * network type as a number in text. The other fields are plain holders set and read through
 * accessors; nothing here computes them.
 */
package com.huawei.hiai.core.statistics.data;

import android.content.Context;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class NetworkReport extends PluginReportData {
    private String bssid;
    private String hotspotName;
    private long timestamp;
    private int signalLevel;
    private int stateCode;


    public NetworkReport() {
        Context context = AppContextHolder.getAppContext();

        // Settings are checked first; when the center is closed, no network query is made and the
        // constructor stops after storing the marker.
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {

            Map<String, String> conf = new HashMap();
            conf.put("HiAi", "AiEngineCenter close");
            setNetworkType(conf);
            return;
        }

        // Both the type query and the hotspot check use the application context fetched above.
        int netWorkType = NetworkUtil.getNetworkType(context);
        // a hotspot connection on network type 1 is reported as type 2
        if (netWorkType == 1 && NetworkUtil.isHotSpotConnected(context)) {
            netWorkType = 2;
        }

        // The stored value is the decimal text of the type, so a hotspot on type 1 ends up as "2".
        Map<String, String> conf = new HashMap();
        conf.put("HiAi", String.valueOf(netWorkType));
        setNetworkType(conf);
    }

    public String getBssid() {
        return bssid;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getStateCode() {
        return stateCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
