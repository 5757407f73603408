/*
 * Checked exception of the algorithm module, with one shared instance for an unsupported search
 * algorithm. That instance's stack trace is recorded when the class loads, not where it is thrown.
 */
package com.huawei.ids.core.data.ability.exception;

/**
 * 算法模块异常
 *
 */
public class AbilityException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 不支持的搜索算法
     */
    public static final AbilityException NOT_SUPPORT_SEARCH_ALGORITHM =
        new AbilityException("not support search algorithm");

    public AbilityException(String message) {
        super(message);
    }
}
