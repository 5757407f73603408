/*
 * Adapts a view to the device's curved display edges. setCurvedScreenInsetsListener attaches a
 * listener to a root view. Each time window insets reach that view, the listener calls
 * applyCurvedScreenPadding. That method reads the side region's safe insets and, at rotation 0 or
 * 180, adds the left and right safe insets to the view's current padding. setCurvedScreenFlag
 * separately sets display side mode 1 on an activity's window attributes, unless the activity is
 * in split mode.
 */
package com.huawei.hiai.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 曲面屏适配工具类
 */
public abstract class CurvedScreenUtil {
    private static final String TAG = "p";

    /**
     * 根据曲面屏安全区域调整视图内边距
     *
     * @param insets 窗口属性
     * @param context 环境对象
     * @param paddingView 视图
     */
    public static void applyCurvedScreenPadding(WindowInsets insets, Context context, View paddingView) {
        // Any null argument ends the call with the padding untouched.
        if (insets == null || context == null || paddingView == null) {
            return;
        }

        DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
        // Without a side region or safe insets there is nothing to add, so the padding stays as it
        // is.
        if (displaySideRegionEx == null) {
            return;
        }

        Rect safeInsets = displaySideRegionEx.getSafeInsets();
        if (safeInsets == null) {
            return;
        }
        int screenRotation = DisplayUtil.getScreenRotation(context);
        // Only rotations 0 and 180 take the padding; 90 and 270 fall to the log branch.
        boolean isLandscapeMode = screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180;
        int topPadding = paddingView.getPaddingTop();
        int bottomPadding = paddingView.getPaddingBottom();
        int startPadding = paddingView.getPaddingLeft();
        int endPadding = paddingView.getPaddingRight();
        int safeInsetLeft = safeInsets.left;
        int safeInsetRight = safeInsets.right;
        if (isLandscapeMode) {
            // The safe insets are added to the existing padding. For example, a left padding of 16
            // with a safe left inset of 40 becomes 56, while top and bottom stay the same.
            paddingView.setPadding(
                startPadding + safeInsetLeft, topPadding, endPadding + safeInsetRight, bottomPadding);
        } else {
            // 竖屏模式下应用自己处理
            HiAILog.d(TAG, "No need to adjust padding under landscape mode by application itself.");
        }
    }

    /**
     * 设置窗口侧边显示模式
     *
     * @param activity 对应窗口的activity
     */
    public static void setCurvedScreenFlag(Activity activity) {
        // A null activity, or one that isDisplayUtil.isSplitMode2 reports as split, gets no side
        // mode.
        if (activity == null || DisplayUtil.isSplitMode2(activity, false)) {
            HiAILog.d(TAG, "setCurvedScreenFlag activity is null or is split mode.");
            return;
        }
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        // The mode is written through a wrapper built around the window's current attributes
        // object.
        layoutParamsEx.setDisplaySideMode(1);
    }

    /**
     * 设置监听器
     *
     * @param context 环境对象
     * @param rootView 根视图
     */
    public static void setCurvedScreenInsetsListener(Context context, View rootView) {
        if (rootView == null || context == null) {
            return;
        }
        rootView.setOnApplyWindowInsetsListener(new CurvedInsetsListener(context, rootView));
    }

    /**
     * Keeps the context and view from registration, so the padding always goes to that view rather
     * than to the listener's v argument.
     */
    static class CurvedInsetsListener implements View.OnApplyWindowInsetsListener {
        private Context context;

        private View view;

        CurvedInsetsListener(Context context, View view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            applyCurvedScreenPadding(insets, context, view);
            // The insets are returned unchanged, so they are passed on for further handling.
            return insets;
        }
    }
}
