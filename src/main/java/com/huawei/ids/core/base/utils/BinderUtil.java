/*
 * Forwards IBinderUtil calls to Binder's static identity methods; the token from
 * clearCallingIdentity must be handed back to restoreCallingIdentity.
 */
package com.huawei.ids.core.base.utils;

import android.os.Binder;

public class BinderUtil implements IBinderUtil {
    @Override
    public long clearCallingIdentity() {
        return Binder.clearCallingIdentity();
    }

    @Override
    public void restoreCallingIdentity(long token) {
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public int getCallingUid() {
        return Binder.getCallingUid();
    }
}
