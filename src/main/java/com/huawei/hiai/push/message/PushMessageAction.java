/*
 * Action record sent to the engine provider as JSON, with fields written under the keys destaction
 * and message; it is filled through the setters, as PushPayload.toMessageAction does.
 */
package com.huawei.hiai.push.message;

import com.google.gson.annotations.SerializedName;

/**
 * 推送消息的action类型
 *
 */
public class PushMessageAction {
    /** 目标action */
    @SerializedName("destaction")
    private String destAction;

    /** 消息内容 */
    @SerializedName("message")
    private String message;

    public void setDestAction(String destAction) {
        this.destAction = destAction;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PushMessage{" + "destaction='" + destAction + '\'' + ", message='" + message + '\'' + '}';
    }
}
