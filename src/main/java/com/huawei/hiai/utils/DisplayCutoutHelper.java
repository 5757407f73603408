/*
 * Lets an activity draw into the display cutout and sets or clears fullscreen flags by
 * orientation. It also makes a view pad itself away from the cutout whenever window insets arrive.
 * applyFullScreenCutout acts on the window once, when it is called. applyCutoutPadding hands the
 * view to CutoutInsetsListener, which records the view's padding at that moment and recomputes
 * from those saved values on every insets dispatch, so repeated dispatches and rotations never
 * stack insets. The listener also calls CurvedScreenUtil.applyCurvedScreenPadding, but only on its
 * first dispatch.
 */
package com.huawei.hiai.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * DisplayCutout处理工具类.
 *
 */
public abstract class DisplayCutoutHelper {
    private static final String TAG = "z";

    /**
     * Handle the cutout area in full screen mode.
     *
     * @param activity activity context
     */
    public static void applyFullScreenCutout(Activity activity) {
        // Nothing on the window changes unless DisplayUtil.isNotchHidden reports true and
        // isSplitMode2(activity, false) reports false.
        if (!DisplayUtil.isNotchHidden(activity) || DisplayUtil.isSplitMode2(activity, false)) {
            return;
        }

        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // layoutInDisplayCutoutMode exists only from API 28; below that, the attributes are
        // written back without this change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        View decorView = window.getDecorView();
        // Landscape on a screen that is not large gets FLAG_FULLSCREEN plus the layout-fullscreen
        // and layout-stable UI bits; every other case clears all three, so calling again after a
        // rotation switches the state back.
        if (DisplayUtil.isLandscape(activity) && !DisplayUtil.isLargeScreen(activity)) {
            // Attributes are read again after the setAttributes above, so the flag change starts
            // from the window's current values.
            params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            params = window.getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    & (~View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }

    /**
     * Processing the notch padding of the top view.
     *
     * @param context context
     * @param view top view
     */
    public static void applyCutoutPadding(Context context, View view) {
        // A null view or context leaves everything unchanged and installs no listener.
        if (view == null || context == null) {
            return;
        }
        // The new listener replaces any listener previously set on the view.
        view.setOnApplyWindowInsetsListener(new CutoutInsetsListener(context, view));
    }

    static class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
        /**
         * Padding captured at construction; each update adds the cutout inset to these values
         * rather than to the view's current padding.
         */
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        private View view;
        private Context context;
        /**
         * Set after the first dispatch, so the curved-screen padding runs once per listener.
         */
        private boolean insetsApplied;
        /**
         * Kept from the last dispatch; below API 28 it is never assigned and stays null, so
         * updateCutoutPadding always returns early there.
         */
        private DisplayCutout displayCutout;

        CutoutInsetsListener(Context context, View view) {
            this.context = context;
            this.view = view;
            this.paddingLeft = view.getPaddingLeft();
            this.paddingTop = this.view.getPaddingTop();
            this.paddingRight = this.view.getPaddingRight();
            this.paddingBottom = this.view.getPaddingBottom();
            this.insetsApplied = false;
        }

        private void updateCutoutPadding(WindowInsets windowInsets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                displayCutout = windowInsets.getDisplayCutout();
            }
            HiAILog.d(TAG, "onApplyWindowInsets:mDisplayCutout == null is " + (displayCutout == null));
            // With no cutout, or when DisplayUtil.isNotchHidden is false, the padding is left as
            // it was, including any inset added by an earlier dispatch.
            if (displayCutout == null || !DisplayUtil.isNotchHidden(context)) {
                return;
            }

            int screenDegree = DisplayUtil.getScreenRotation(context);
            boolean isHideNav = DisplayUtil.isNavigationBarHidden(context);
            // Only the side facing the cutout grows. At 270 degrees with a visible navigation bar,
            // the right padding becomes baseline plus getSafeInsetRight, e.g. 16 + 80 = 96. At 90
            // degrees the left padding grows the same way whether or not the bar is hidden.
            if (screenDegree == Surface.ROTATION_270 && !isHideNav) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    view.setPadding(paddingLeft, paddingTop, paddingRight + displayCutout.getSafeInsetRight(),
                            paddingBottom);
                }
            } else if (screenDegree == Surface.ROTATION_90) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    view.setPadding(paddingLeft + displayCutout.getSafeInsetLeft(), paddingTop, paddingRight,
                            paddingBottom);
                }
            } else {
                // Rotations 0 and 180, and 270 with a hidden navigation bar, restore the captured
                // padding, dropping any inset from a previous rotation.
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            // Null insets skip all padding work and are passed back as null.
            if (windowInsets == null) {
                return null;
            }
            updateCutoutPadding(windowInsets);

            if (!this.insetsApplied) {
                CurvedScreenUtil.applyCurvedScreenPadding(windowInsets, context, this.view);
                this.insetsApplied = true;
            }

            // The insets are returned as received, with nothing consumed.
            return windowInsets;
        }
    }
}
