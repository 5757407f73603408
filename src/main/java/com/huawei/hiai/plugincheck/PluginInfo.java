/*
 * Records one split plugin: its name, its APK size in bytes, its installed version as text and the
 * numeric split ids mapped to it.
 */
package com.huawei.hiai.plugincheck;

import java.util.HashMap;

public class PluginInfo {
    /**
     * Used as a set, where only the keys matter; the checks parse each key with Integer.parseInt.
     */
    private HashMap<String, Object> splitIds = new HashMap<>();
    private String pluginName = "";
    private long size = 0;
    /**
     * The default "-1" is what checkUninstalledPlugins reads as not installed.
     */
    private String installedVersion = "-1";

    public HashMap<String, Object> getSplitIds() {
        return this.splitIds;
    }

    public String getPluginName() {
        return this.pluginName;
    }

    public long getSize() {
        return this.size;
    }

    public String getInstalledVersion() {
        return this.installedVersion;
    }

    public void addSplitId(String splitId) {
        if (this.splitIds.containsKey(splitId)) {
            return;
        }
        this.splitIds.put(splitId, new Object());
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setInstalledVersion(String installedVersion) {
        this.installedVersion = installedVersion;
    }
}
