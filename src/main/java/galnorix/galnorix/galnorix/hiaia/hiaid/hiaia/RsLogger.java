package galnorix.galnorix.galnorix.hiaia.hiaid.hiaia;

import android.util.Log;

/**
 * RsLogger
 */
public class RsLogger {
    /**
     * debug
     *
     * @param tag tag
     * @param content content
     */
    public static void debug(String tag, String content) {
        // Every level logs under the single tag "RSLog", with the caller's tag folded into the
        // message as "tag:content".
        Log.d("RSLog", tag + ":" + content);
    }

    /**
     * error
     *
     * @param tag tag
     * @param content content
     */
    public static void error(String tag, String content) {
        Log.e("RSLog", tag + ":" + content);
    }

    /**
     * info
     *
     * @param tag tag
     * @param content content
     */
    public static void info(String tag, String content) {
        Log.i("RSLog", tag + ":" + content);
    }

    /**
     * warn
     *
     * @param tag tag
     * @param content content
     */
    public static void warn(String tag, String content) {
        Log.w("RSLog", tag + ":" + content);
    }
}
