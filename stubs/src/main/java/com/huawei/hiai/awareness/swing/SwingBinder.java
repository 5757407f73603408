/*
 * Stand-in: the awareness plugin 0x30001, a separate program; see FencePlugin.
 */
package com.huawei.hiai.awareness.swing;

import com.huawei.hiai.awareness.plugin.FencePlugin;

public class SwingBinder extends FencePlugin {
}
