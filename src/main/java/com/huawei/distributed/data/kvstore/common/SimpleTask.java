/*
 * Single-method callback with no arguments or result, run through execute.
 */
package com.huawei.distributed.data.kvstore.common;

public interface SimpleTask {
    void execute();
}
