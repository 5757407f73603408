/*
 * Writes Android log lines at debug, error, info and warn level under a tag formed from a fixed
 * prefix plus the caller's tag. Each method either logs the text as given or formats it with the
 * arguments first. A format string that asks for more arguments than were passed is replaced by a
 * fixed notice instead of throwing.
 */
package com.huawei.ids.sdk.utils;

import android.util.Log;

import java.util.Locale;
import java.util.MissingFormatArgumentException;

/**
 * 日志类
 */
public class Logger {

    /**
     * Prepended to every tag, so tag "CheckParamUtil" is logged as "Ids_Sdk_CheckParamUtil".
     */
    private static final String LOG_PREFIX = "Ids_Sdk_";

    /**
     * debug日志
     *
     * @param tag 标签
     * @param format 日志内容
     * @param args 可变参数
     */
    public static void debug(String tag, String format, Object... args) {
        // With no arguments the text is logged as is, so a literal "%" in a message without
        // arguments is never treated as a format specifier.
        if (args == null || args.length == 0) {
            Log.d(LOG_PREFIX + tag, format);
        } else {
            try {
                // Locale.ENGLISH keeps number and date formatting the same whatever the device
                // locale is.
                String log = String.format(Locale.ENGLISH, format, args);
                Log.d(LOG_PREFIX + tag, log);
            } catch (MissingFormatArgumentException e) {
                Log.d(LOG_PREFIX + tag, "logI MissingFormatArgumentException.");
            }
        }
    }

    /**
     * error日志
     *
     * @param tag 标签
     * @param format 日志内容
     * @param args 可变参数
     */
    public static void error(String tag, String format, Object... args) {
        if (args == null || args.length == 0) {
            Log.e(LOG_PREFIX + tag, format);
        } else {
            try {
                String log = String.format(Locale.ENGLISH, format, args);
                Log.e(LOG_PREFIX + tag, log);
            } catch (MissingFormatArgumentException e) {
                Log.e(LOG_PREFIX + tag, "logE MissingFormatArgumentException.");
            }
        }
    }

    /**
     * info日志
     *
     * @param tag 标签
     * @param format 日志内容
     * @param args 可变参数
     */
    public static void info(String tag, String format, Object... args) {
        if (args == null || args.length == 0) {
            Log.i(LOG_PREFIX + tag, format);
        } else {
            try {
                String log = String.format(Locale.ENGLISH, format, args);
                Log.i(LOG_PREFIX + tag, log);
            } catch (MissingFormatArgumentException e) {
                Log.i(LOG_PREFIX + tag, "logI MissingFormatArgumentException.");
            }
        }
    }

    /**
     * warn日志
     *
     * @param tag 标签
     * @param format 日志内容
     * @param args 可变参数
     */
    public static void warn(String tag, String format, Object... args) {
        if (args == null || args.length == 0) {
            Log.w(LOG_PREFIX + tag, format);
        } else {
            try {
                String log = String.format(Locale.ENGLISH, format, args);
                Log.w(LOG_PREFIX + tag, log);
            } catch (MissingFormatArgumentException e) {
                Log.w(LOG_PREFIX + tag, "logW MissingFormatArgumentException.");
            }
        }
    }

}
