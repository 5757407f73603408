/*
 * Gson-bound name/value pair of a ResourceInfo2; toString renders it as name:value inside that
 * record's printed tag list.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

public class ResourceTag {
    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ":" + value;
    }
}
