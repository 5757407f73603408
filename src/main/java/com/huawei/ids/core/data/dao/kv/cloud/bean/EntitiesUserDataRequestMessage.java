/*
 * Holds a request body for per-user entity data: identifiers, a data type, a list of name/value
 * key pairs, a value and a version. Gson reads and writes the fields under the JSON names in their
 * @SerializedName annotations, so renaming a Java field does not change the wire format. The keys
 * list can be built up one pair at a time with appendKeyAndValue, or replaced outright with
 * setKeys.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EntitiesUserDataRequestMessage {
    /**
     * Used only as the list's starting capacity, not as a limit: ArrayList grows on its own, so a
     * seventh append still succeeds.
     */
    private static final int KEY_LIST_SIZE_MAX = 6;

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("callingUid")
    private String callingUid;

    @SerializedName("uid")
    private String uid;

    @SerializedName("dataType")
    private String dataType;

    @SerializedName("keys")
    private List<KeyInfo> keys;

    @SerializedName("dataValue")
    private String dataValue;

    @SerializedName("dataVersion")
    private String dataVersion;

    /**
     * Creates the list on the first call, so keys stays null until a pair is appended or setKeys
     * is called. Repeated names are not checked; each call adds a new entry in call order. After
     * setKeys, appends go into the very list the caller passed in, because setKeys stores that
     * reference.
     */
    public void appendKeyAndValue(String name, String value) {
        if (this.keys == null) {
            this.keys = new ArrayList<KeyInfo>(KEY_LIST_SIZE_MAX);
        }
        KeyInfo keyInfo = new KeyInfo(name, value);
        this.keys.add(keyInfo);
    }

    public String getCallingUid() {
        return this.callingUid;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getDataValue() {
        return this.dataValue;
    }

    public String getDataVersion() {
        return this.dataVersion;
    }

    public List<KeyInfo> getKeys() {
        return this.keys;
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

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setKeys(List<KeyInfo> keys) {
        this.keys = keys;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The keys part is printed through List.toString, and KeyInfo does not override toString, so
     * each pair shows as a default object identity string rather than its name and value.
     */
    public String toString() {
        return "EntitiesUserDataRequestMessage(requestId=" + getRequestId() + ", callingUid=" + getCallingUid() + ", uid=" + getUid() + ", dataType=" + getDataType() + ", keys=" + getKeys() + ", dataValue=" + getDataValue() + ", dataVersion=" + getDataVersion() + ")";
    }

    /**
     * One key pair, written to JSON as an object with "name" and "value" members; both fields can
     * be changed after construction.
     */
    public static class KeyInfo {
        @SerializedName("name")
        private String name;

        @SerializedName("value")
        private String value;

        public KeyInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
