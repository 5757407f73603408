/*
 * Request body for a negotiate call: it names the user and device and carries the Item entries to
 * negotiate, and it inherits requestId and callingUid from the base request. Gson maps each field
 * to the JSON key given in its annotation.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Because the base constructor runs first, each negotiate request starts with its own random
 * requestId.
 */
public class NegotiateRequest extends BaseCloudRequest {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("items")
    private List<Item> items;

    @SerializedName("userAt")
    private String userAt;

    @SerializedName("userId")
    private String userId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getUserAt() {
        return userAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setUserAt(String userAt) {
        this.userAt = userAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This hand-written form lists only this class's fields, so callingUid and requestId are left
     * out, and each Item is printed through its Lombok toString.
     */
    @Override
    public String toString() {
        return "NegotiateRequest(deviceType=" + this.getDeviceType() + ", userId=" + this.getUserId() + ", userAt="
            + this.getUserAt() + ", deviceId=" + this.getDeviceId() + ", items=" + this.getItems() + ")";
    }
}
