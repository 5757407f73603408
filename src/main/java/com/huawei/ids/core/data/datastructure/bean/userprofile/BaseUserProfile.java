/*
 * Holds the five string fields that every profile record carries. ReducedUserProfile extends it
 * for compressed input, and StructuredUserProfile extends it for structured output. Values are
 * stored and returned as given, with no parsing or validation.
 */
package com.huawei.ids.core.data.datastructure.bean.userprofile;

/**
 * 功能描述 画像数据基本字段的基类
 *
 */
public class BaseUserProfile {
    /**
     * 关键ID
     */
    private String dataId;

    /**
     * 数据版本
     */
    private String dataVersion;

    /**
     * 设备 ID
     */
    private String udid;

    /**
     * 用户 ID
     */
    private String uid;

    /**
     * 数据更新时间戳
     */
    private String updateTime;

    public String getDataId() {
        return dataId;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * updateTime stays a String here, and nothing in these classes converts it or checks it as a
     * timestamp.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
