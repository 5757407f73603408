/*
 * Reads the device id once at construction and exposes it as a request-header map. toMap returns a
 * new mutable map, which is empty when the id is null or empty, so no blank deviceId header is
 * sent.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.huawei.hiai.pdk.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备信息
 */
public class DeviceInfo {
    /**
     * 设备号
     */
    private String deviceId;

    public DeviceInfo() {
        deviceId = SystemUtil.getDeviceId();
    }

    /**
     * 将设备信息存放到map集合中
     *
     * 返回 Map(key，value)
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>(16);
        if (deviceId != null && !deviceId.isEmpty()) {
            map.put("deviceId", deviceId);
        }
        return map;
    }
}
