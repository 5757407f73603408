/*
 * Holds one snapshot of the app's split APKs for plugin checks: split names, one plugin record per
 * split name, and plugin name mapped to installed version text. Gson writes it to and reads it
 * from checkData.json.
 */
package com.huawei.hiai.plugincheck;

import java.util.HashMap;
import java.util.Map;

public class CheckData {
    private String[] splitNames;
    private Map<String, String> pluginIds = new HashMap();
    private Map<String, PluginInfo> plugins = new HashMap();

    public Map<String, PluginInfo> getPlugins() {
        return this.plugins;
    }

    /**
     * Both the getter and the setter copy the array, and null becomes an empty array, so callers
     * never get null or share the stored array.
     */
    public String[] getSplitNames() {
        String[] names = this.splitNames;
        return names == null ? new String[0] : (String[]) names.clone();
    }

    public Map<String, String> getPluginIds() {
        return this.pluginIds;
    }

    public void setPlugins(Map<String, PluginInfo> plugins) {
        this.plugins = plugins;
    }

    public void setVersionName(String versionName) {}

    public void setSplitNames(String[] splitNames) {
        this.splitNames = splitNames == null ? new String[0] : (String[]) splitNames.clone();
    }

    public void setSplitSourceDirs(String[] splitSourceDirs) {
        if (splitSourceDirs != null) {
            splitSourceDirs.clone();
        }
    }

    public void setPluginIds(Map<String, String> pluginIds) {
        this.pluginIds = pluginIds;
    }
}
