/*
 * Implementations receive the template and its arguments unformatted, so any formatting is theirs
 * to do. The Throwable forms get the template and the throwable exactly as Logger received them.
 */
package com.huawei.intelligence.utils.log;

/**
 * Where the static Logger sends its lines; a module sets its own through Logger.setLogger.
 */
public interface LoggerProvider {
    void debug(String tag, String msgFmt, Object... args);

    void info(String tag, String msgFmt, Object... args);

    void warn(String tag, String msgFmt, Object... args);

    void error(String tag, String msgFmt, Object... args);

    void warn(String tag, String msgFmt, Throwable tr);

    void error(String tag, String msgFmt, Throwable tr);
}
