/*
 * Gson target for the whole message envelope: a session that names the message, and a content
 * block holding a list of header and payload entries. PayloadParser reads the session's message
 * name to choose the payload class. It then decodes the first entry's payload, kept as a raw
 * JsonObject, into that class.
 */
package com.huawei.hiai.awarenessinteraction.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * message协议体.
 *
 */
public class ServiceMessage {
    @SerializedName("session")
    private MessageSession session;

    @SerializedName("content")
    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }

    public MessageSession getSession() {
        return session;
    }

    public static class MessageSession {
        @SerializedName("messageId")
        private String messageId;

        /**
         * Key that selects the payload type in PayloadParser.
         */
        @SerializedName("messageName")
        private String messageName;

        @SerializedName("messageVersion")
        private String messageVersion;

        @SerializedName("packageName")
        private String packageName;

        public String getMessageName() {
            return messageName;
        }
    }

    public static class MessageContent {
        @SerializedName("contentVersion")
        private String contentVersion;

        @SerializedName("contentDatas")
        private List<ContentData> contentDatas;

        public List<ContentData> getContentDatas() {
            return contentDatas;
        }

        public static class ContentData {
            @SerializedName("header")
            private MessageHeader header;

            /**
             * Kept as an untyped JsonObject so each entry can be decoded later into a class chosen
             * by message name.
             */
            @SerializedName("payload")
            private JsonObject payload;

            public JsonObject getPayload() {
                return payload;
            }
        }
    }
}
