/*
 * Stand-in: the awareness plugin 0x30003, a separate program; see FencePlugin.
 */
package com.huawei.hiai.awareness.service.open;

import com.huawei.hiai.awareness.plugin.FencePlugin;

public class OpenAwarenessBinder extends FencePlugin {
}
