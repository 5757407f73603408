/*
 * Static, process-wide cache that maps a plugin's package and service name pair to its
 * PluginServiceHelper. Entries are added with putPluginService, which replaces any helper already
 * under the same pair, and this class offers no way to remove them.
 */
package com.huawei.hiai.push.plugin;

import android.util.Pair;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.HashMap;

/**
 * 保存插件服务的基本信息
 *
 */
public class PluginServiceInfo {
    /**
     * 存放插件信息，用以和插件连接上后获取数据
     */
    private static HashMap<Pair<String, String>, PluginServiceHelper> pluginServices = new HashMap<>();

    /**
     * 根据插件的服务名从HashMap中返回插件的服务实例
     *
     * @param pluginServiceName 插件的服务名
     * @return 插件的服务实例
     */
    public static PluginServiceHelper getPluginService(Pair<String, String> pluginServiceName) {
        // A missing key logs an error and returns null, which is how PluginMessageManager learns
        // to create a new helper.
        if (!containsPlugin(pluginServiceName)) {
            HiAILog.e(
                    "PluginServiceInfo",
                    pluginServiceName.first + "-" + pluginServiceName.second + " not in pluginServiceName");
            return null;
        }
        return pluginServices.get(pluginServiceName);
    }

    /**
     * 判断是否包含指定插件
     *
     * @param pluginServiceName 插件服务名称
     * @return 是否包含的状态，true表示包含，false表示不包含。
     */
    public static boolean containsPlugin(Pair<String, String> pluginServiceName) {
        // Pair's equals and hashCode use both names, so lookups match by value, not by the Pair
        // instance.
        return pluginServices.containsKey(pluginServiceName);
    }

    /**
     * 添加插件服务名称和插件服务辅助实例到HashMap
     *
     * @param pluginServiceName 插件服务名称
     * @param pluginServiceHelper 插件服务辅助实例
     */
    public static void putPluginService(Pair<String, String> pluginServiceName,
                                        PluginServiceHelper pluginServiceHelper) {
        pluginServices.put(pluginServiceName, pluginServiceHelper);
    }
}
