/*
 * Hooks every presenter exposes: release request cache and record caller timestamp.
 */
package com.huawei.hiai.ui.common;

import android.content.Context;

public interface Presenter {
    void releaseCache2();

    void recordTimestamp(Context context);
}
