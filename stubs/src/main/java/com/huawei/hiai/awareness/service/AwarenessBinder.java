/*
 * Stand-in: the awareness plugin 0x30000, a separate program; see FencePlugin.
 */
package com.huawei.hiai.awareness.service;

import com.huawei.hiai.awareness.plugin.FencePlugin;

public class AwarenessBinder extends FencePlugin {
}
