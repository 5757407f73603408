/*
 * Stand-in for the HMS push SDK's message: carries the data string that a caller hands it.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
