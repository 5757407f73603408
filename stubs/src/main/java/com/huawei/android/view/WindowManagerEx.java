/*
 * Stand-in for the device framework's WindowManagerEx. The screens here have no curved sides, so
 * no side region is reported.
 */
package com.huawei.android.view;

import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams params;
        private int displaySideMode;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        public void setDisplaySideMode(int mode) {
            // The mode is only stored; the window params are left unchanged.
            displaySideMode = mode;
        }
    }
}
