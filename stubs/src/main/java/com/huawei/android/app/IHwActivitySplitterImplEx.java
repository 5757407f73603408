/*
 * Stand-in for the device framework's activity splitter: it reports split mode when the activity
 * is in the stock multi-window mode.
 */
package com.huawei.android.app;

import android.app.Activity;

public class IHwActivitySplitterImplEx {
    private final Activity activity;

    /**
     * isActivityAtRight is ignored.
     */
    public IHwActivitySplitterImplEx(Activity activity, boolean isActivityAtRight) {
        this.activity = activity;
    }

    public boolean isSplitMode() {
        return activity != null && activity.isInMultiWindowMode();
    }
}
