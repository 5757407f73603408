/*
 * Mutable description of one access-server request: target url, message name, sender and receiver,
 * plus the cloud type used for GRS lookup. AccessServerManager.postRequestResult accepts a message
 * only if isValid passes. There is no setter for grsServiceKey, so every message uses its default.
 */
package com.huawei.hiai.core.cloud.message.access;

import android.text.TextUtils;

import com.huawei.hiai.core.cloud.message.BaseMessage;
import com.huawei.hiai.pdk.utils.HiAILog;

public class ServerMessage extends BaseMessage {
    private static final String TAG = "IntelligentServerMessage";

    private String url;

    private String messageName;

    private String sender;

    private String receiver;

    /**
     * "master" is the root cloud type in AccessServerManager, which maps it to ROOT, or to
     * ROOTMASTERTV on home-vision products.
     */
    private String grsServiceKey = "master";

    /**
     * A field that is null or "" fails the check, and the method logs which pair was empty.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(messageName)) {
            HiAILog.e(TAG, "mAsUrl or messageName is empty");
            return false;
        }
        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(receiver)) {
            HiAILog.e(TAG, "mSender or serverName is empty");
            return false;
        }
        return true;
    }

    public String getUrl() {
        return url;
    }

    public String getGrsServiceKey() {
        return grsServiceKey;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
