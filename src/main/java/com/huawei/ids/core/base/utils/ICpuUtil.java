package com.huawei.ids.core.base.utils;

/**
 * CPU related tools
 *
 */
public interface ICpuUtil {
    /**
     * The scale of the returned value is set by the implementation.
     */
    double getCpuUsage();
}
