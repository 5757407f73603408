/*
 * Gson-mapped record of one cloud resource entry, and the element type of the list that
 * ResourceIdManager.requestResourceInfo returns. Each field is bound to its JSON key by
 * @SerializedName, so renaming a Java field leaves the wire format unchanged, while editing an
 * annotation changes it. version, tags and extra have neither getter nor setter, so they are
 * reached only through Gson and toString.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceInfo2 {
    @SerializedName("resid")
    private String resourceId;

    @SerializedName("version")
    private String version;

    @SerializedName("priority")
    private String priority;

    @SerializedName("pluginVersion")
    private String pluginVersion;

    @SerializedName("abilityId")
    private String abilityId;

    @SerializedName("tags")
    private List<ResourceTag> tags;

    @SerializedName("extra")
    private String extra;

    /**
     * A primitive long, so it stays 0 when the JSON lacks the key, whereas the reference fields
     * stay null.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("source")
    private String source;

    /**
     * Read-only from Java: this list has a getter but no setter, so it is set only by Gson.
     */
    @SerializedName("incidentalResInfo")
    private List<IncidentalResInfo> incidentalResInfo;

    public String getAbilityId() {
        return abilityId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<IncidentalResInfo> getIncidentalResInfo() {
        return incidentalResInfo;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getPriority() {
        return priority;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getSource() {
        return source;
    }

    public void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // The log text labels the object ResponseMessage and some fields with an m prefix, so it
        // differs from both the class and the JSON names; tags print through ResourceTag.toString.
        return "ResponseMessage{" + "mResourceId='" + resourceId + "\'" + ", mVersion='" + version + "\'"
                + ", priority='" + priority + "\'" + ", pluginVersion='" + pluginVersion + "\'" + ", abilityId='"
                + abilityId + "\'" + ", mTags=" + tags + ", mExtra='" + extra + "\'" + ", createTime=" + createTime
                + ", source='" + source + "\'" + ", incidentalResInfo=" + incidentalResInfo + "}";
    }
}
