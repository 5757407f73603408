/*
 * Stand-in for the GRS (route lookup) SDK's GrsBaseInfo (outside code): the app name a client
 * asks for.
 */
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
