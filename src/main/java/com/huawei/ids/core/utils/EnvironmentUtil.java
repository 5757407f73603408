package com.huawei.ids.core.utils;

import android.content.Context;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.intelligence.component.Container;

/**
 * 获取应用环境Context
 */
public class EnvironmentUtil {
    public static Context getAppContext() {
        return AndroidContext.getContext(ContextHolder.getAppContext());
    }

    /**
     * Reads the holder registered as ContextHolder.DE_CONTEXT in the current Container; the cast fails if a
     * different type is registered under that name.
     */
    public static Context getAppDeContext() {
        return AndroidContext.getContext((ContextHolder) Container.getCurrent().getComponent(ContextHolder.DE_CONTEXT));
    }
}
