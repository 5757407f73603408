package com.huawei.ids.core.base.utils;

/**
 * Constants
 *
 */
public class Constants {
    /**
     * empty string
     */
    public static final String EMPTY_STRING = "";
}
