/*
 * Gson-mapped record of an operator's name, version and aging flag, read and written through plain
 * accessors.
 */
package com.huawei.hiai.plugin.update.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields from the keys named by SerializedName. An instance built with new has a
 * null name, version 0 and aging false until set.
 */
public class OperatorInfo {
    @SerializedName("operatorName")
    private String operatorName;

    @SerializedName("operatorVersion")
    private int operatorVersion;

    @SerializedName("isAging")
    private boolean isAging;

    public String getOperatorName() {
        return operatorName;
    }

    public int getOperatorVersion() {
        return operatorVersion;
    }

    public boolean getAging() {
        return isAging;
    }

    public void setAging(boolean aging) {
        isAging = aging;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperatorVersion(int operatorVersion) {
        this.operatorVersion = operatorVersion;
    }
}
