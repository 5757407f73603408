/*
 * Base for cloud sync request bodies, giving every request an identifier and a caller tag,
 * serialized by Gson under the annotated JSON names.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BaseCloudRequest {

    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("requestId")
    private String requestId;

    /**
     * Each new instance gets a fresh random UUID string as requestId and the fixed caller tag
     * NativeIDS; the setters can replace either one afterwards.
     */
    public BaseCloudRequest() {
        requestId = UUID.randomUUID().toString();
        callingUid = "NativeIDS";
    }

    public String getCallingUid() {
        return callingUid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
