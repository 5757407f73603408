/*
 * Answers questions about the device display from system settings, the window manager, the
 * resource configuration and an IHwActivitySplitterImplEx instance. Every method reads the current
 * state on each call and keeps nothing between calls. Where a null context or activity is checked,
 * the answer is false or 0.
 */
package com.huawei.hiai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.WindowManager;

import com.huawei.android.app.IHwActivitySplitterImplEx;

/**
 * 设备屏幕显示相关工具
 */
public class DisplayUtil {
    /**
     * 刘海屏是否隐藏
     *
     * @param context 上下文
     * @return 返回是否隐藏
     */
    public static boolean isNotchHidden(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, so the notch counts as hidden unless the setting exists
        // with a non-zero value.
        return 0 == Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
    }

    /**
     * 当前屏幕的旋转角度
     *
     * @param context 上下文
     * @return 返回屏幕旋转角度
     */
    public static int getScreenRotation(Context context) {
        if (context == null) {
            return 0;
        }
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        if (systemService == null) {
            return 0;
        }
        if (systemService instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) systemService;
            // Returns a Surface.ROTATION_* constant (0 to 3, for 0, 90, 180 and 270 degrees), not
            // degrees. 0 is also the fallback when no WindowManager is available.
            return windowManager.getDefaultDisplay().getRotation();
        }
        return 0;
    }

    /**
     * 当前屏幕是否是横屏
     *
     * @param activity 当前activity
     * @return 返回是否是横屏状态
     */
    public static boolean isLandscape(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 底部导航栏是否隐藏，AIbot中，底部导航栏表示虚拟键或者手势条
     *
     * @param context 上下文
     * @return 返回是否隐藏
     */
    public static boolean isNavigationBarHidden(Context context) {
        if (context == null) {
            return false;
        }
        // The same default-0 rule applies here: the bar counts as hidden unless the setting holds
        // a non-zero value.
        return 0 == Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
    }

    /**
     * 双屏异显设备是否处于分屏状态
     *
     * @param activity 当前activity
     * @return 是否处于分屏状态
     */
    public static boolean isSplitMode2(Activity activity, boolean isActivityAtRight) {
        // A new splitter is built on every call from the activity and the side flag, and the
        // result is whatever its isSplitMode reports.
        IHwActivitySplitterImplEx iHwActivitySplitterImplEx = new IHwActivitySplitterImplEx(activity,
                isActivityAtRight);
        return iHwActivitySplitterImplEx.isSplitMode();
    }

    /**
     * 平板设备是否处于大屏状态
     *
     * @param context 上下文
     * @return 是否处于大屏状态
     */
    public static boolean isLargeScreen(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Masks out the screen size bits and compares them, so LARGE and XLARGE count as large
        // screens, while SMALL, NORMAL and UNDEFINED do not.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
