/*
 * Formats a Date with a caller-given pattern in the given time zone, and returns an empty string
 * when the date is exactly the epoch (time 0).
 */
package com.huawei.hiai.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtil {
    public static String formatDate(Date date, String format,
            TimeZone timeZone) {
        if (date.getTime()==0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }
}
