/*
 * Inner payload carried in the IDS envelope's message string, read by Gson from the keys action
 * and msg.
 */
package com.huawei.hiai.push.message;

import com.google.gson.annotations.SerializedName;

/**
 * 推送消息的有效数据的数据结构
 *
 */
public class PushPayload {
    /** 消息的action */
    @SerializedName("action")
    private String action;

    /** 推送的消息内容 */
    @SerializedName("msg")
    private String msg;

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 将push有效数据转换为PushMessageAction
     *
     * @return PushMessageAction实例
     */
    public PushMessageAction toMessageAction() {
        // Builds a new PushMessageAction on each call, copying action to destAction and msg to
        // message; a key missing from the JSON passes through as null.
        PushMessageAction messageAction = new PushMessageAction();
        messageAction.setDestAction(getAction());
        messageAction.setMessage(getMsg());
        return messageAction;
    }

    @Override
    public String toString() {
        return "PushMessage{" + "action='" + action + '\'' + ", msg='" + msg + '\'' + '}';
    }
}
