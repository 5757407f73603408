/*
 * Pairs a return code with a description. CallBackUnity builds one from an IdsStatusCode and
 * passes its JSON form to a callback.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseMessage {
    @SerializedName("retCode")
    private int retCode;

    @SerializedName("description")
    private String description;

    /**
     * This is the only constructor, so code building an instance must supply both values.
     */
    public ResponseMessage(int retCode, String description) {
        this.retCode = retCode;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String toString() {
        return "ResponseMessage(retCode=" + getRetCode() + ", description=" + getDescription() + ")";
    }
}
