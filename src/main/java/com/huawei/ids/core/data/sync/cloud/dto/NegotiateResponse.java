/*
 * Response to a negotiate call: besides retCode and description from the base class, Gson fills
 * two lists of Item entries, changedData and requiredDataSummary.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NegotiateResponse extends BaseCloudResponse {

    /**
     * Either list is null when its key is absent from the JSON, since Gson sets nothing for
     * missing keys and the field has no initializer.
     */
    @SerializedName("changedData")
    private List<Item> changedData;

    @SerializedName("requiredDataSummary")
    private List<Item> requiredDataSummary;

    public List<Item> getChangedData() {
        return changedData;
    }

    public List<Item> getRequiredDataSummary() {
        return requiredDataSummary;
    }

    public void setChangedData(List<Item> changedData) {
        this.changedData = changedData;
    }

    public void setRequiredDataSummary(List<Item> requiredDataSummary) {
        this.requiredDataSummary = requiredDataSummary;
    }
}
