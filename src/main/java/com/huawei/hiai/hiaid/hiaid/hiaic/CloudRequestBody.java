/*
 * Request body that Gson serializes for the cloud resource query, holding the resource items to
 * look up plus device and version fields. CloudResourceTask.buildDeviceInfo fills it through the
 * setters and converts it to JSON. Any field whose setter is never called stays null.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用于封装向云端发送的请求消息结构体
 */
public class CloudRequestBody {
    @SerializedName("resources")
    private List<ResourceItem> resources;

    /**
     * buildDeviceInfo sets this together with emuiVersion and osVersion, and only when all three
     * are non-empty.
     */
    @SerializedName("apiLevel")
    private String apiLevel;

    @SerializedName("emuiVersion")
    private String emuiVersion;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("osVersion")
    private String osVersion;

    /**
     * Carries the app's version code as a string, not its version name.
     */
    @SerializedName("hiaiVersion")
    private String hiaiVersion;

    @SerializedName("deviceType")
    private String deviceType;

    /**
     * 设置云端请求信息的apiLevel
     *
     * @param apiLevel apiLevel
     */
    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    /**
     * 设置云端请求信息的hiaiVersion
     *
     * @param hiaiVersion hiaiVersion
     */
    public void setHiaiVersion(String hiaiVersion) {
        this.hiaiVersion = hiaiVersion;
    }

    /**
     * 设置device信息
     *
     * @param deviceName 设备名
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 设置device类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 设置os版本信息
     *
     * @param osVersion 操作系统的版本
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * 设置请求体中的数据
     *
     * @param resources 请求体
     */
    public void setResources(List<ResourceItem> resources) {
        // Stores the list reference as given, so later changes to that list show up when the body
        // is serialized.
        this.resources = resources;
    }

    /**
     * 设置emuiVersion
     *
     * @param emuiVersion emui版本信息
     */
    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }
}
