/*
 * Runnable whose run body is empty, so executing it does nothing.
 */
package com.huawei.hiai.engine.model.impl;

/**
 * 模型任务处理类，继承Runnable
 */
class ModelTaskRunnable implements Runnable {
    @Override
    public void run() {
    }
}
