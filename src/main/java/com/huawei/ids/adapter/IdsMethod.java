/*
 * Lists five ways of calling the ids base: two new styles and three old ones.
 */
package com.huawei.ids.adapter;

/**
 * 罗列出调用ids底座的所有方式
 */
public enum IdsMethod {
    NEW_ARCH_CALL,
    NEW_STANDARD_CALL,
    OLD_BATCH_CALL,
    OLD_ORM_CALL,
    OLD_ARCH_CALL;
}
