/*
 * Lazy singleton through a nested holder class: the instance, and the context read from
 * AppContextHolder, are created on the first getInstance call, not when EngineInstance is loaded.
 */
package com.huawei.hiai.engine.core;

import android.content.Context;

import com.huawei.hiai.utils.AppContextHolder;

public class EngineInstance {
    private static final class InstanceHolder {
        private static final EngineInstance INSTANCE = new EngineInstance(AppContextHolder.getAppContext());
    }

    private EngineInstance(Context context) {
    }

    public static EngineInstance getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init() {
    }
}
