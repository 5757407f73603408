package com.huawei.ids.core.base.utils;

/**
 * A tool class for binder calling identity operations
 *
 */
public interface IBinderUtil {

    int getCallingUid();

    /**
     * The returned token must be handed back to restoreCallingIdentity to undo the change.
     */
    long clearCallingIdentity();

    void restoreCallingIdentity(long token);
}
