/*
 * Shares the app's files through inherited FileProvider behavior, adding nothing.
 */
package com.huawei.hiai.plugin.silentupdate.provider;

import androidx.core.content.FileProvider;

public class HiAiEngineFileProvider extends FileProvider {
}
