/*
 * Gson mapping of one element in the pushed message array, with JSON keys bound by SerializedName.
 * Size and version stay as strings; PushMessageManager parses the size later and uses 0 when
 * parsing fails. PushMessageSave writes whole instances to shared preferences as Gson JSON under
 * their resId and reads them back. Because of that, changing a SerializedName alters both the
 * accepted push format and the way stored entries are read.
 */
package com.huawei.ids.core.resource.push.data;

import com.google.gson.annotations.SerializedName;

/**
 * 云侧推送消息内部结构
 *
 */
public class PushInnerMessage {
    // 推送能力包所在的列域
    @SerializedName("domain")
    private String domain;

    // 推送能力包的ResId
    @SerializedName("resId")
    private String resId;

    // 推送能力包的SIZE
    @SerializedName("resSize")
    private String resSize;

    // 推送能力包的版本
    @SerializedName("resVersion")
    private String resVersion;

    // 推送信息的类型，3：插件
    @SerializedName("type")
    private int type;

    // 推送能力包的URL
    @SerializedName("resUrl")
    private String resUrl;

    // 能力包SHA值
    @SerializedName("shaValue")
    private String shaValue;

    // 能力包摘要
    @SerializedName("digest")
    private String digest;

    // 定制化字段，携带能力包id和名称
    @SerializedName("appCustom")
    private String appCustom;

    // 推送资源的QoS优先级
    @SerializedName("resPriority")
    private String resPriority;

    /**
     * Raw JSON text that parsePushInnerMessage later turns into a PushAppCustom; it is null when
     * the push omits it.
     */
    public String getAppCustom() {
        return appCustom;
    }

    public String getDigest() {
        return digest;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Serves as the shared-preferences key and as the key for the local version lookup, so a blank
     * value keeps a message out of storage.
     */
    public String getResId() {
        return resId;
    }

    public String getResPriority() {
        return resPriority;
    }

    /**
     * Kept as text; code that needs a number parses it and falls back to 0 for null or non-numeric
     * values such as "12ab".
     */
    public String getResSize() {
        return resSize;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getResVersion() {
        return resVersion;
    }

    public String getShaValue() {
        return shaValue;
    }

    /**
     * It is a primitive int, so it stays 0 when the JSON has no type key.
     */
    public int getType() {
        return type;
    }

    public void setAppCustom(String appCustom) {
        this.appCustom = appCustom;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResPriority(String resPriority) {
        this.resPriority = resPriority;
    }

    public void setResSize(String resSize) {
        this.resSize = resSize;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public void setShaValue(String shaValue) {
        this.shaValue = shaValue;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Lists every field, including URL and digest; parsePushMessages logs this text at info level
     * for each parsed message.
     */
    @Override
    public String toString() {
        return "PushInnerMessage(resId=" + this.getResId()
            + ", domain=" + this.getDomain()
            + ", resSize=" + this.getResSize()
            + ", resVersion=" + this.getResVersion()
            + ", type=" + this.getType()
            + ", resUrl=" + this.getResUrl()
            + ", shaValue=" + this.getShaValue()
            + ", digest=" + this.getDigest()
            + ", appCustom=" + this.getAppCustom()
            + ", resPriority=" + this.getResPriority()
            + ")";
    }
}
