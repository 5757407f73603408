/*
 * Base for cloud sync response bodies, holding the status code and description that Gson reads
 * from the retCode and description JSON keys.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import com.google.gson.annotations.SerializedName;

public class BaseCloudResponse {

    @SerializedName("description")
    private String description;

    /**
     * Stays 0 when the JSON lacks retCode, because Gson leaves an unset int field at its default.
     */
    @SerializedName("retCode")
    private int retCode;

    public String getDescription() {
        return description;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
