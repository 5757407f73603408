/*
 * Delivers a string to a plugin service by binding to it with an intent that carries the string as
 * the message extra. One PluginServiceHelper per package and service pair is created on first use
 * and cached in PluginServiceInfo.
 */
package com.huawei.hiai.push.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 负责插件的调度管理
 *
 */
public class PluginMessageManager {
    public static final PluginMessageManager instance = new PluginMessageManager();

    /**
     * 把消息发送给插件的Service
     *
     * @param packageName  插件的包名
     * @param serviceName  插件的service名称
     * @param message      待发送的消息
     * @return 绑定插件服务是否成功，true表示成功，false表示失败
     */
    public boolean sendMessageToPlugin(String packageName, String serviceName, String message) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            HiAILog.i("PluginMessageManager", "sendMessageToPlugin() packageName or serviceName is empty.");
            return false;
        }
        // Pair compares both names, so the same package and service always map to the same cached
        // helper.
        Pair<String, String> key = new Pair<>(packageName, serviceName);
        PluginServiceHelper pluginService = PluginServiceInfo.getPluginService(key);
        if (pluginService == null) {
            pluginService = new PluginServiceHelper(packageName, serviceName);
            PluginServiceInfo.putPluginService(key, pluginService);
        }
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.setAction("com.huawei.hiai.PLUGIN_PUSH_SERVICE");
        // The result tells whether binding succeeded, not whether the plugin read the message.
        return pluginService.bind(intent);
    }
}
