/*
 * Stand-in for the HMS task library's success listener (com.huawei.hmf.tasks, outside code).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
