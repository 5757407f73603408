/*
 * Holds one plugin's entry, either parsed by Gson from split_info.json or supplied by metadata.
 * The field initializers give the defaults that stay when a key is absent, and the getters and
 * setters let PluginInfoManager read entries and patch them.
 */
package com.huawei.hiai.plugin.info;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * plugin info loaded from split_info.json
 */
public class PluginInfo {
    /**
     * Defaults to an empty string; PluginInfoManager.getPluginName then falls back to the plugin
     * id's decimal string and writes it back here.
     */
    @SerializedName("pluginName")
    private String pluginName = "";

    @SerializedName("appVersion")
    private int appVersion = -1;

    @SerializedName("binderName")
    private String binderName = "";

    @SerializedName("isOpen")
    private boolean open = false;

    @SerializedName("dependency")
    private Map<String, Integer> dependency = new HashMap<>();

    @SerializedName("originId")
    private long originId;

    /**
     * Defaults to -1, the same value PluginInfoManager.getEqualId returns when no entry exists, so
     * callers see one result either way.
     */
    @SerializedName("equalability")
    private int equalability = -1;

    private String pluginKey;

    public String getBinderName() {
        return binderName;
    }

    public int getEqualability() {
        return equalability;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setAppVersion(int version) {
        appVersion = version;
    }

    public void setBinderName(String packageName) {
        binderName = packageName;
    }

    public void setEqualability(int equalabilitys) {
        equalability = equalabilitys;
    }

    public void setOpen(boolean isOpen) {
        open = isOpen;
    }

    public void setOriginId(long id) {
        originId = id;
    }

    public void setPluginKey(String key) {
        pluginKey = key;
    }

    public void setPluginName(String name) {
        pluginName = name;
    }

}
