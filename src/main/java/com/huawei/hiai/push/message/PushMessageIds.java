/*
 * Outer envelope of an IDS message as parsed by Gson; only appId and the content string are
 * exposed, and the content is further JSON for PushPayload. toString gives a log summary that
 * masks deviceId, hides option and reports only the content length.
 */
package com.huawei.hiai.push.message;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.MaskUtil;

/**
 * IDS 服务透传的Message
 *
 */
public class PushMessageIds {
    /** 消息协议的版本 */
    @SerializedName("version")
    private int version;

    /** 接收消息时候的对应的消息类型 */
    @SerializedName("type")
    private int type;

    /** 发送方APPID */
    @SerializedName("appId")
    private int appId;

    /** 消息的序列号 */
    @SerializedName("requestId")
    private long requestId;

    /** 接收方的对应设备号 */
    @SerializedName("deviceId")
    private String deviceId;

    /** 原文长度 */
    @SerializedName("length")
    private int length;

    /** 校验码 */
    @SerializedName("checksum")
    private int checksum;

    /** 消息类型的扩展类型 */
    @SerializedName("msgType")
    private int msgType;

    /** 选项 */
    @SerializedName("option")
    private String option = "";

    /** 最重要的消息内容，内容的格式由{@link PushPayload}数据结构决定 */
    @SerializedName("message")
    private String content;

    public int getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // 150 is only the starting buffer size; the builder grows if the summary is longer.
        StringBuilder resultBuilder = new StringBuilder(150);
        resultBuilder.append("PushMessageIds{");
        resultBuilder.append("version: ");
        resultBuilder.append(version);
        resultBuilder.append(", ");
        resultBuilder.append("type: ");
        resultBuilder.append(type);
        resultBuilder.append(", ");
        resultBuilder.append("appId: ");
        resultBuilder.append(appId);
        resultBuilder.append(", ");
        resultBuilder.append("requestId: ");
        resultBuilder.append(requestId);
        resultBuilder.append(", ");
        resultBuilder.append("deviceId: ");
        // deviceId passes through MaskUtil.maskString instead of being printed as is.
        resultBuilder.append(MaskUtil.maskString(deviceId));
        resultBuilder.append(", ");
        resultBuilder.append("length: ");
        resultBuilder.append(length);
        resultBuilder.append(", ");
        resultBuilder.append("checksum: ");
        resultBuilder.append(checksum);
        resultBuilder.append(", ");
        resultBuilder.append("msgType: ");
        resultBuilder.append(msgType);
        resultBuilder.append(", ");
        // The option value is never printed; the fixed text xx appears in its place.
        resultBuilder.append("option: xx, ");
        // With no content the summary stops after the option part, without a message length; the
        // null case is logged separately.
        if (content == null) {
            HiAILog.i("PushMessageIds", "Packet Message is null");
            return resultBuilder.toString();
        }
        resultBuilder.append("message length: ");
        // Only the length in UTF-16 chars is shown, so message text never reaches the log; a
        // 42-char content prints message length: 42.
        resultBuilder.append(content.length());
        resultBuilder.append("}");

        return resultBuilder.toString();
    }
}
