/*
 * Gson-mapped plugin entry with an id and a name, of which only the id is exposed.
 */
package com.huawei.hiai.plugin.update.silent.config;

import com.google.gson.annotations.SerializedName;

public class PluginInfo {
    @SerializedName("pluginId")
    private String pluginId;

    @SerializedName("pluginName")
    private String pluginName;

    public String getPluginId() {
        return pluginId;
    }
}
