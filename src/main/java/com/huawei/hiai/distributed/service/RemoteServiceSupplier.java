/*
 * Lazily created singleton reached through getInstance; its discover method has an empty body, so
 * calling it has no effect.
 */
package com.huawei.hiai.distributed.service;

public class RemoteServiceSupplier {
    private RemoteServiceSupplier() {
    }

    public static RemoteServiceSupplier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void discover() {
    }

    private static final class InstanceHolder {
        private static final RemoteServiceSupplier INSTANCE = new RemoteServiceSupplier();

        private InstanceHolder() {
        }
    }
}
