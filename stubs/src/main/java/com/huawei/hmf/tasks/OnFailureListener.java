/*
 * Stand-in for the HMS task library's failure listener (com.huawei.hmf.tasks, outside code).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
