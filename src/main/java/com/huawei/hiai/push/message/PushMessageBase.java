/*
 * Gson-mapped message that carries a sender, a recipient and a content string under the JSON keys
 * from, to and message. The sender and recipient can be set in code, while the content is read
 * from JSON by Gson.
 */
package com.huawei.hiai.push.message;

import com.google.gson.annotations.SerializedName;

/**
 * Push消息体基类 其中有消息来源应用和发送给具体哪个应用
 *
 */
public class PushMessageBase {
    /**
     * push消息来源应用
     */
    @SerializedName("from")
    private String from;

    /**
     * push消息发送给的应用
     */
    @SerializedName("to")
    private String to;

    /**
     * push消息内容
     */
    @SerializedName("message")
    private String message;

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return "PushMessageBase{" + "from='" + from + '\'' + ", to='" + to + '\'' + ", message='" + message + '\'' + '}';
    }
}
