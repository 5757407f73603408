/*
 * Stand-in: the awareness plugin 0x30007, a separate program; see FencePlugin.
 */
package com.huawei.hiai.awareness.service.proxy;

import com.huawei.hiai.awareness.plugin.FencePlugin;

public class AwarenessManagementProxyBinder extends FencePlugin {
}
