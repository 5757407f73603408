/*
 * Gson-bound, read-only description of a sub-resource: operator name, version and chips, plus a
 * toString for logging. With no setters, its fields are filled only by deserialization; a missing
 * operatorVersion reads as 0 and missing strings as null.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

/**
 * 用于存储子资源信息
 */
public class IncidentalResInfo {
    @SerializedName("operatorName")
    private String operatorName;

    @SerializedName("operatorVersion")
    private int operatorVersion;

    @SerializedName("operatorChips")
    private String operatorChips;

    public String getOperatorChips() {
        return operatorChips;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getOperatorVersion() {
        return operatorVersion;
    }

    @Override
    public String toString() {
        return "IncidentalResInfo{" + "operatorName='" + operatorName + '\''
                + ", operatorVersion=" + operatorVersion + ", operatorChips='" + operatorChips + '\'' + '}';
    }
}
