/*
 * Holds one shared boxed Long constant with the value 2.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

/**
 * 常量类
 */
public class CloudConstants {
    public static final Long CONSTANT_VALUE = 2L;
}
