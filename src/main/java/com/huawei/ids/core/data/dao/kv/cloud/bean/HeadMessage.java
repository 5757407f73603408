/*
 * Holds header values for a cloud key-value call, with contentType defaulting to "json" and
 * encryptedType defaulting to WBK. The values can be written through Gson under the annotated
 * names, or flattened by toMap into a string map that uses the same names as keys.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class HeadMessage {
    @SerializedName("Content-Type")
    private String contentType = "json";

    @SerializedName("devFakeId")
    private String devFakeId;

    @SerializedName("encryptedCode")
    private String encryptedCode;

    @SerializedName("originalCode")
    private String originalCode;

    /**
     * The field is declared as Enum<EncryptedType> rather than EncryptedType; a null value here
     * leaves the header out of toMap.
     */
    @SerializedName("encryptedType")
    private Enum<EncryptedType> encryptedType = EncryptedType.WBK;

    public String getContentType() {
        return this.contentType;
    }

    public String getDevFakeId() {
        return this.devFakeId;
    }

    public String getEncryptedCode() {
        return this.encryptedCode;
    }

    public Enum<EncryptedType> getEncryptedType() {
        return this.encryptedType;
    }

    public String getOriginalCode() {
        return this.originalCode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDevFakeId(String devFakeId) {
        this.devFakeId = devFakeId;
    }

    public void setEncryptedCode(String encryptedCode) {
        this.encryptedCode = encryptedCode;
    }

    public void setEncryptedType(Enum<EncryptedType> encryptedType) {
        this.encryptedType = encryptedType;
    }

    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    /**
     * The four string headers are always put in the map, even when null, since HashMap accepts
     * null values, so callers may get keys whose value is null. encryptedType is added only when
     * it is non-null, as its constant name; with the default this is "encryptedType" -> "WBK".
     */
    public Map<String, String> toMap() {
        Map<String, String> headMap = new HashMap<String, String>(7);
        headMap.put("Content-Type", this.contentType);
        headMap.put("devFakeId", this.devFakeId);
        headMap.put("originalCode", this.originalCode);
        headMap.put("encryptedCode", this.encryptedCode);
        if (this.encryptedType != null) {
            headMap.put("encryptedType", this.encryptedType.toString());
        }
        return headMap;
    }

    public String toString() {
        return "HeadMessage(contentType=" + getContentType() + ", devFakeId=" + getDevFakeId() + ", encryptedCode=" + getEncryptedCode() + ", originalCode=" + getOriginalCode() + ", encryptedType=" + getEncryptedType() + ")";
    }

    /**
     * The enum is package-private, so only code in this package can name its constants, even
     * though the public getter and setter expose values of it.
     */
    enum EncryptedType {
        NONE,
        WBK,
        UDID_TEE
    }
}
