/*
 * Gson-bound status holding the code and desc JSON keys; only code is readable from Java.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

public class ResponseStatus {
    @SerializedName("code")
    private String code;

    @SerializedName("desc")
    private String desc;

    public String getCode() {
        return code;
    }
}
