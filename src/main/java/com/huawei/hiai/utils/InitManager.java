/*
 * Lazily created singleton using the holder-class idiom; init takes a context and does nothing.
 */
package com.huawei.hiai.utils;

import android.content.Context;

public class InitManager {
    public void init(Context context) {
    }

    public static InitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    private InitManager() {
    }
}
