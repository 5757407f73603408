/*
 * Routes the library's LoggerProvider calls to android.util.Log, putting a fixed prefix in front
 * of every tag. The four varargs methods share one pattern: format with Locale.ENGLISH only when
 * arguments are given, log at their own level, and on MissingFormatArgumentException log a fixed
 * error line in place of the message. The Throwable overloads pass the message and exception
 * through unformatted.
 */
package com.huawei.ids.core.base;

import android.util.Log;

import com.huawei.intelligence.utils.log.LoggerProvider;

import java.util.Locale;
import java.util.MissingFormatArgumentException;

public class IdsLogImpl implements LoggerProvider {
    /**
     * Concatenated directly before each tag; for example, prefix "IDS_" with tag "Parser" logs
     * under "IDS_Parser".
     */
    private String logPrefix;

    public IdsLogImpl(final String logPrefix) {
        this.logPrefix = logPrefix;
    }

    @Override
    public void debug(String tag, String msgFmt, Object... args) {
        // With no arguments the text is logged unchanged, so a literal "100%" appears as written;
        // once any argument is passed, the same text is parsed as a format string.
        if (args != null && args.length != 0) {
            try {
                msgFmt = String.format(Locale.ENGLISH, msgFmt, args);
                Log.d(this.logPrefix + tag, msgFmt);
            } catch (MissingFormatArgumentException e) {
                Log.e(this.logPrefix + tag, "logD MissingFormatArgumentException.");
            }
        } else {
            Log.d(this.logPrefix + tag, msgFmt);
        }

    }

    @Override
    public void error(String tag, String msgFmt, Object... args) {
        if (args != null && args.length != 0) {
            try {
                msgFmt = String.format(Locale.ENGLISH, msgFmt, args);
                Log.e(this.logPrefix + tag, msgFmt);
            } catch (MissingFormatArgumentException e) {
                Log.e(this.logPrefix + tag, "logE MissingFormatArgumentException.");
            }
        } else {
            Log.e(this.logPrefix + tag, msgFmt);
        }

    }

    @Override
    public void info(String tag, String msgFmt, Object... args) {
        if (args != null && args.length != 0) {
            try {
                msgFmt = String.format(Locale.ENGLISH, msgFmt, args);
                Log.i(this.logPrefix + tag, msgFmt);
            } catch (MissingFormatArgumentException e) {
                Log.e(this.logPrefix + tag, "logI MissingFormatArgumentException.");
            }
        } else {
            Log.i(this.logPrefix + tag, msgFmt);
        }

    }

    @Override
    public void warn(String tag, String msgFmt, Object... args) {
        if (args != null && args.length != 0) {
            try {
                msgFmt = String.format(Locale.ENGLISH, msgFmt, args);
                Log.w(this.logPrefix + tag, msgFmt);
            } catch (MissingFormatArgumentException e) {
                Log.e(this.logPrefix + tag, "logW MissingFormatArgumentException.");
            }
        } else {
            Log.w(this.logPrefix + tag, msgFmt);
        }

    }

    @Override
    public void error(String tag, String msgFmt, Throwable tr) {
        Log.e(this.logPrefix + tag, msgFmt, tr);
    }

    @Override
    public void warn(String tag, String msgFmt, Throwable tr) {
        Log.w(this.logPrefix + tag, msgFmt, tr);
    }
}
