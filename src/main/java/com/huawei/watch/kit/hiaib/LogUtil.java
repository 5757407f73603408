/*
 * Writes a debug line to android.util.Log after formatting its template with Locale.ENGLISH.
 */
package com.huawei.watch.kit.hiaib;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Debug log of the watch kit; HiLog-style "%{public}s" placeholders are formatted as "%s".
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String format, Object... args) {
        // format must not be null. "id %{public}s" becomes "id %s". With no args the text is
        // logged as it is, and a template that doesn't fit its args is logged unformatted.
        String plain = format.replace("%{public}", "%");
        String message;
        try {
            message = args.length == 0 ? plain : String.format(Locale.ENGLISH, plain, args);
        } catch (IllegalFormatException e) {
            message = plain;
        }
        Log.d(tag, message);
    }
}
