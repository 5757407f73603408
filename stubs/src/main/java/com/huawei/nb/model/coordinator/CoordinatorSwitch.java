/*
 * Stand-in for the platform data service's per-service switch record.
 */
package com.huawei.nb.model.coordinator;

public class CoordinatorSwitch {
    private String serviceName;
    private Boolean isAutoUpdate = false;

    public String getServiceName() {
        return serviceName;
    }

    public void setIsAutoUpdate(Boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
    }
}
