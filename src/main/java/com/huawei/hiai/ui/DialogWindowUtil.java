/*
 * Window helpers for dialogs: setPrivateFlag adds a private window flag by looking up
 * Window.addPrivateFlags through reflection, and initDialogWindow places a dialog window at the
 * center or bottom of the screen. Reflection failures are only logged, so the window then goes
 * without the flag.
 */
package com.huawei.hiai.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DialogWindowUtil {
    private static final String TAG = "e";

    /**
     * Adds a private flag to the window through reflection.
     * @param window Current window
     */
    public static void setPrivateFlag(Window window) {
        try {
            Class c = Class.forName("android.view.Window");
            // Looked up by name at run time; each failure case below only logs.
            Method method = c.getMethod("addPrivateFlags", int.class);
            method.invoke(window, 524288);
        } catch (ClassNotFoundException error) {
            HiAILog.e(TAG, "Window class not found");
        } catch (NoSuchMethodException error) {
            HiAILog.e(TAG, "Method not found");
        } catch (InvocationTargetException | IllegalAccessException error) {
            HiAILog.e(TAG, "Call method failed");
        }
    }

    public static void initDialogWindow(Window window, Context context) {
        if (window == null) {
            HiAILog.e(TAG, "initDialog window is null");
            return;
        }
        if (context == null) {
            HiAILog.e(TAG, "getContext is null");
            return;
        }

        WindowManager.LayoutParams winLayoutParams = window.getAttributes();
        // Bottom only on a portrait screen that is not large; large screens and landscape get
        // center, e.g. a phone turned sideways shows the dialog centered.
        if (AppUtil.isLargeScreen(context) || !AppUtil.isScreenOrientationPortrait(context)) {
            winLayoutParams.gravity = Gravity.CENTER;
        } else {
            winLayoutParams.gravity = Gravity.BOTTOM;
            HiAILog.i(TAG, "is Portrait and not LargeScreen");
        }
        // Written back because changing the fetched params alone does not update the window.
        window.setAttributes(winLayoutParams);
    }
}
