/*
 * Stand-in for the platform data service's resource record.
 */
package com.huawei.nb.model.coordinator;

public class ResourceInformation {
    private String resid;
    private String packageName;
    private Integer appVersion = 0;
    private Long versionCode = 0L;
    private String xpu;
    private String abTest;
    private Integer cycleMinutes = 0;
    private String permission;
    private String isPreset;
    private String supportedAppVersion;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    public String getXpu() {
        return xpu;
    }

    public void setXpu(String xpu) {
        this.xpu = xpu;
    }

    public String getAbTest() {
        return abTest;
    }

    public void setAbTest(String abTest) {
        this.abTest = abTest;
    }

    public Integer getCycleMinutes() {
        return cycleMinutes;
    }

    public void setCycleMinutes(Integer cycleMinutes) {
        this.cycleMinutes = cycleMinutes;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getIsPreset() {
        return isPreset;
    }

    public String getSupportedAppVersion() {
        return supportedAppVersion;
    }
}
