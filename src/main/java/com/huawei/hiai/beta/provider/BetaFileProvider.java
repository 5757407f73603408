package com.huawei.hiai.beta.provider;

import androidx.core.content.FileProvider;

/**
 * provider for beta log files.
 *
 */
public class BetaFileProvider extends FileProvider {
}
