/*
 * Holds a general request body of six string fields: request id, uid, calling uid, owner id,
 * contacts and extension. Gson writes each field under its annotated name. Contacts and extension
 * are single strings here, so any structure inside them is encoded by whoever sets them.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class RequestMessage {
    @SerializedName("requestId")
    private String requestId;

    @SerializedName("uid")
    private String uid;

    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("ownerId")
    private String ownerId;

    /**
     * Kept as one string, not a list, so several contacts must already be combined into this value
     * before it is set.
     */
    @SerializedName("contacts")
    private String contacts;

    @SerializedName("extension")
    private String extension;

    public String getCallingUid() {
        return this.callingUid;
    }

    public String getContacts() {
        return this.contacts;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints every field, contacts and extension included, in declaration order.
     */
    public String toString() {
        return "RequestMessage(requestId=" + getRequestId() + ", uid=" + getUid() + ", callingUid=" + getCallingUid() + ", ownerId=" + getOwnerId() + ", contacts=" + getContacts() + ", extension=" + getExtension() + ")";
    }
}
