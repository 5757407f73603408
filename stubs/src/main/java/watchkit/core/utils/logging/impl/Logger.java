/*
 * Stand-in for the watch kit core's logger (outside code, not served here): the members the watch kit
 * classes call, handing on to android.util.Log; HiLog-style "%{public}s" placeholders become "%s".
 */
package watchkit.core.utils.logging.impl;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        String plain = format.replace("%{public}", "%").replace("%{private}", "%");
        try {
            return args.length == 0 ? plain : String.format(Locale.ENGLISH, plain, args);
        } catch (IllegalFormatException e) {
            return plain;
        }
    }
}
