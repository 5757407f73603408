package com.huawei.hiai.plugin.checkplugin.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * auto recovery config object.
 */
public class AutoRecoveryConfig {
    /**
     * parsed from the json key autoRecoveryPlugins
     */
    @SerializedName("autoRecoveryPlugins")
    private List<String> autoRecoveryPlugins;


    /**
     * getAutoRecoveryPlugins
     * @return AutoRecoveryPlugins list
     */
    public List<String> getAutoRecoveryPlugins() {
        // Null when the JSON has no autoRecoveryPlugins key, so callers should check
        // hasAutoRecoveryPlugins first.
        return autoRecoveryPlugins;
    }

    /**
     * hasAutoRecoveryPlugins
     * @return whether the plugin list is set and not empty
     */
    public boolean hasAutoRecoveryPlugins() {
        // An empty list counts the same as a missing one.
        return autoRecoveryPlugins != null && autoRecoveryPlugins.size() > 0;
    }
}
