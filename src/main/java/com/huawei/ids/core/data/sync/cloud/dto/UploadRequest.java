/*
 * Request body for an upload call, carrying the user fields and an Item list, with requestId and
 * callingUid inherited from the base request.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unlike NegotiateRequest, it has no device fields and no toString override, so printing one shows
 * the default Object form.
 */
public class UploadRequest extends BaseCloudRequest {

    @SerializedName("items")
    private List<Item> items;

    @SerializedName("userAt")
    private String userAt;

    @SerializedName("userId")
    private String userId;

    public List<Item> getItems() {
        return items;
    }

    public String getUserAt() {
        return userAt;
    }

    public String getUserId() {
        return userId;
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
}
