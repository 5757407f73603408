package com.huawei.nb.model.coordinator;

/**
 * Stand-in for the platform data service's per-service switch record.
 */
public class CoordinatorSwitch {
    private String serviceName;
    private Boolean isAutoUpdate = false;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Boolean getIsAutoUpdate() {
        return isAutoUpdate;
    }

    public void setIsAutoUpdate(Boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
    }
}
