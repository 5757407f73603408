/*
 * Every public method delegates to the single static provider, which is read again on each call. A
 * provider set through setLogger therefore applies to every later line. The Throwable overloads
 * pass the template on unformatted, together with the throwable.
 */
package com.huawei.intelligence.utils.log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Static log facade of the intelligence modules: formats the message with its arguments and hands it
 * to the current LoggerProvider (android.util.Log until a module sets its own).
 */
public final class Logger {
    /**
     * volatile so that a provider installed on one thread is seen by logging calls on every other
     * thread.
     */
    private static volatile LoggerProvider provider = new DefaultProvider();

    private Logger() {
    }

    public static void setLogger(LoggerProvider loggerProvider) {
        // A null provider is ignored, so the field is never null.
        if (loggerProvider != null) {
            provider = loggerProvider;
        }
    }

    public static void debug(String tag, String msgFmt, Object... args) {
        provider.debug(tag, msgFmt, args);
    }

    public static void info(String tag, String msgFmt, Object... args) {
        provider.info(tag, msgFmt, args);
    }

    public static void warn(String tag, String msgFmt, Object... args) {
        provider.warn(tag, msgFmt, args);
    }

    public static void error(String tag, String msgFmt, Object... args) {
        provider.error(tag, msgFmt, args);
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable,
     * because non-varargs overloads are tried first.
     */
    public static void warn(String tag, String msgFmt, Throwable tr) {
        provider.warn(tag, msgFmt, tr);
    }

    public static void error(String tag, String msgFmt, Throwable tr) {
        provider.error(tag, msgFmt, tr);
    }

    /**
     * A null template becomes the text "null", unlike IntelligenceRuntimeException.format, which
     * returns null. "n=%d" with 3 gives "n=3". A mismatch, such as "%d" with "x", returns the raw
     * template.
     */
    static String format(String msgFmt, Object... args) {
        if (msgFmt == null || args == null || args.length == 0) {
            return String.valueOf(msgFmt);
        }
        try {
            return String.format(Locale.ENGLISH, msgFmt, args);
        } catch (IllegalFormatException e) {
            return msgFmt;
        }
    }

    /**
     * Formats only the varargs forms. The Throwable forms pass the template straight to Log along
     * with the throwable.
     */
    private static final class DefaultProvider implements LoggerProvider {
        @Override
        public void debug(String tag, String msgFmt, Object... args) {
            Log.d(tag, format(msgFmt, args));
        }

        @Override
        public void info(String tag, String msgFmt, Object... args) {
            Log.i(tag, format(msgFmt, args));
        }

        @Override
        public void warn(String tag, String msgFmt, Object... args) {
            Log.w(tag, format(msgFmt, args));
        }

        @Override
        public void error(String tag, String msgFmt, Object... args) {
            Log.e(tag, format(msgFmt, args));
        }

        @Override
        public void warn(String tag, String msgFmt, Throwable tr) {
            Log.w(tag, msgFmt, tr);
        }

        @Override
        public void error(String tag, String msgFmt, Throwable tr) {
            Log.e(tag, msgFmt, tr);
        }
    }
}
