/*
 * Gson target for the header of one content entry, carrying its namespace and name strings.
 */
package com.huawei.hiai.awarenessinteraction.bean;

import com.google.gson.annotations.SerializedName;

/**
 * message协议体中的header
 *
 */
public class MessageHeader {
    @SerializedName("namespace")
    private String namespace;

    @SerializedName("name")
    private String name;
}
