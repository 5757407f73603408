package com.huawei.ids.core.local.provider;

import androidx.core.content.FileProvider;

/**
 * Android车机版本的FileProvider
 *
 */
public class AndroidCarFileProvider extends FileProvider {
}
