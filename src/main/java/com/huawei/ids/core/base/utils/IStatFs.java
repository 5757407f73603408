package com.huawei.ids.core.base.utils;

/**
 * File system block information
 *
 */
public interface IStatFs {
    /**
     * Free bytes are blocks times block size, e.g. 1000 × 4096 = 4,096,000.
     */
    long getAvailableBlocksLong();

    long getBlockSizeLong();
}
