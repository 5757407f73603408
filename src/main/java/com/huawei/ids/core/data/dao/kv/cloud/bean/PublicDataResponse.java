/*
 * Holds the reply to a public-data query: a return code, a description, and per-namespace results
 * typed with the SDK's PublicDataResponseNameSpace. Gson fills it from JSON using the annotated
 * names.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.sdk.kv.bean.PublicDataResponseNameSpace;

import java.util.List;

public class PublicDataResponse {

    /**
     * This is a primitive int, so if the JSON has no "retCode", Gson leaves it at 0 and a missing
     * code cannot be told apart from a code of 0.
     */
    @SerializedName("retCode")
    private int retCode;

    @SerializedName("description")
    private String description;

    /**
     * The Java field and accessors spell it "namespaces", but the JSON key is "nameSpaces", the
     * same key PublicDataRequest uses.
     */
    @SerializedName("nameSpaces")
    private List<PublicDataResponseNameSpace> namespaces;

    public String getDescription() {
        return this.description;
    }

    public List<PublicDataResponseNameSpace> getNamespaces() {
        return this.namespaces;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNamespaces(List<PublicDataResponseNameSpace> namespaces) {
        this.namespaces = namespaces;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String toString() {
        return "PublicDataResponse(retCode=" + getRetCode() + ", description=" + getDescription() + ", namespaces=" + getNamespaces() + ")";
    }
}
