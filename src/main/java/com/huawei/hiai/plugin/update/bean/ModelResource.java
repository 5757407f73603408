/*
 * Gson-mapped description of a model resource, holding its name, version code, model path, and
 * preset and subscription flags, each bound to the JSON key of the same name.
 */
package com.huawei.hiai.plugin.update.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson binds by field through SerializedName, so the accessor names do not affect the JSON keys.
 */
public class ModelResource {
    @SerializedName("resourceName")
    private String resourceName;

    @SerializedName("versionCode")
    private int versionCode;

    @SerializedName("modelPath")
    private String modelPath;

    @SerializedName("isPreset")
    private boolean isPreset;

    @SerializedName("isSubscribe")
    private boolean isSubscribe;

    /**
     * The no-argument and name-only constructors fill in empty strings, version 0, not preset, and
     * subscribed.
     */
    public ModelResource() {
        this("", 0, "", false, true);
    }

    public String getModelPath() {
        return modelPath;
    }

    public String getResourceName() {
        return resourceName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean getSubscribe() {
        return isSubscribe;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public void setPreset(boolean isPreset) {
        this.isPreset = isPreset;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public ModelResource(String resourceName, int versionCode, String modelPath, boolean isPreset,
            boolean isSubscribe) {
        this.resourceName = resourceName;
        this.versionCode = versionCode;
        this.modelPath = modelPath;
        this.isPreset = isPreset;
        this.isSubscribe = isSubscribe;
    }

    public ModelResource(String resourceName) {
        this(resourceName, 0, "", false, true);
    }
}
