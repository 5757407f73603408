/*
 * Gson-mapped batch update rules holding a size limit and plugin groups as a list of PluginInfo
 * lists. The group list starts empty, so an absent key gives no groups rather than null.
 */
package com.huawei.hiai.plugin.update.silent.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PluginBatchUpdateRules {
    @SerializedName("batchSizeLimit")
    private long batchSizeLimit;
    @SerializedName("silentUpdateGroupInfo")
    private List<List<PluginInfo>> silentUpdateGroupInfo = new ArrayList<>();

    public long getBatchSizeLimit() {
        return batchSizeLimit;
    }

    public List<List<PluginInfo>> getSilentUpdateGroupInfo() {
        return silentUpdateGroupInfo;
    }
}
