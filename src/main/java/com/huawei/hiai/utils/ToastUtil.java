/*
 * Shows short toasts through one shared Toast that is reused across calls. The public show methods
 * drop empty messages and post the work to a main-looper Handler, so the shared toast is only
 * created, changed and shown on the main thread. The toast is rebuilt when none exists yet or when
 * the night-mode bits of the caller's configuration differ from the ones recorded at creation;
 * otherwise its text and duration are replaced in place.
 */
package com.huawei.hiai.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 防止多个弹窗同时弹出工具类
 * Toast单例类，显示多条信息的时候，直接复用，提高用户体验
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * showToast.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The one shared instance; setText on it replaces whatever message it currently shows.
     */
    private static Toast toast;

    /**
     * Holds the UI_MODE_NIGHT_MASK bits recorded when the toast was last created, and is compared
     * in isUiModeChanged.
     */
    private static int toastUiMode;

    // 深浅色模式变化后需重新创建Toast
    private static boolean isUiModeChanged(Context context) {
        if (context == null) {
            return false;
        }
        // Only the night-mode bits are compared, so other uiMode changes keep the existing toast.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return toastUiMode != uiMode;
    }

    private static void postContextToast(Context context, CharSequence text, int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Must run before show, because it guarantees toast is non-null here.
                makeContextToast(context, text, duration);
                toast.show();
            }
        });
    }

    private static void postActivityToast(WeakReference<Activity> activityRef, CharSequence text, int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the activity has been collected before the runnable runs, nothing is shown.
                // The weak reference keeps a pending post from holding the activity.
                if (activityRef.get() != null) {
                    makeActivityToast(activityRef.get(), text, duration);
                    toast.show();
                }
            }
        });
    }

    @SuppressLint("ShowToast")
    private static void makeActivityToast(Activity activity, CharSequence text, int duration) {
        // A new toast is built on the first call or after a light/dark switch; otherwise the
        // existing one is updated.
        if (toast == null || isUiModeChanged(activity)) {
            toast = Toast.makeText(activity, text, duration);
            toastUiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        } else {
            toast.setDuration(duration);
            toast.setText(text);
        }
    }

    @SuppressLint("ShowToast")
    private static void makeContextToast(Context context, CharSequence text, int duration) {
        if (toast == null || isUiModeChanged(context)) {
            // The application context is used, so the toast does not hold the caller's context.
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
            toastUiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        } else {
            toast.setDuration(duration);
            toast.setText(text);
        }
    }

    /**
     * 展示短文本弹窗
     *
     * @param activity Activity
     * @param message  弹窗展示内容
     */
    public static void showActivityToast(Activity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Only a weak reference is posted, so a queued toast does not keep the activity alive.
        postActivityToast(new WeakReference<>(activity), message, Toast.LENGTH_SHORT);
    }

    /**
     * 展示短文本弹窗
     *
     * @param context 应用上下文
     * @param message 弹窗展示内容
     */
    public static void showToast(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        postContextToast(context, message, Toast.LENGTH_SHORT);
    }
}
