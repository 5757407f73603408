/*
 * Stand-in: the awareness plugin 0x30006, a separate program; see FencePlugin.
 */
package com.huawei.hiai.awareness.service.proxy;

import com.huawei.hiai.awareness.plugin.FencePlugin;

public class AwarenessManagementBinder extends FencePlugin {
}
