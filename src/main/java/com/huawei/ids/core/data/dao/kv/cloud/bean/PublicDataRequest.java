/*
 * Forms the top-level public-data query: a request id, the calling uid and a list of
 * PublicDataNameSpace entries, each naming a data type and its key maps. It is a plain Gson bean
 * with no checks; fields left unset stay null.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicDataRequest {

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("callingUid")
    private String callingUid;

    /**
     * Each entry gives one data type and one or more key maps to look up under it.
     */
    @SerializedName("nameSpaces")
    private List<PublicDataNameSpace> nameSpaces;

    public String getCallingUid() {
        return this.callingUid;
    }

    public List<PublicDataNameSpace> getNameSpaces() {
        return this.nameSpaces;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setNameSpaces(List<PublicDataNameSpace> nameSpaces) {
        this.nameSpaces = nameSpaces;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String toString() {
        return "PublicDataRequest(requestId=" + getRequestId() + ", callingUid=" + getCallingUid() + ", nameSpaces=" + getNameSpaces() + ")";
    }
}
