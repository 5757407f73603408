package com.huawei.hiai.core.aimodel;

/**
 * IQueryCallback
 *
 */
@FunctionalInterface
public interface IQueryCallback {
    /**
     * 查询回调，传递查询的模型大小
     *
     * @param size 查询的模型大小
     */
    void queryResult(long size);
}
