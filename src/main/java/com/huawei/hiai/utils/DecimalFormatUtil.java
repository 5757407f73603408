/*
 * Formats numbers and ratios with a fixed count of fraction digits using ICU's number and percent
 * formats for the default locale.
 */
package com.huawei.hiai.utils;

import android.icu.text.NumberFormat;

import com.huawei.hiai.pdk.utils.HiAILog;

public class DecimalFormatUtil {
    private static final String TAG = "a0";

    public static String formatDecimal(int fractionDigits, double num) {
        NumberFormat decimalFormat = NumberFormat.getInstance();
        decimalFormat.setMaximumFractionDigits(fractionDigits);
        // Setting the minimum and maximum to the same value pads or rounds to exactly that many
        // digits. With 2 digits in an English locale, 3.1 prints as "3.10" and 2.456 as "2.46".
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        return decimalFormat.format(num);
    }

    public static String formatPercent(int fractionDigits, double num, double total) {
        // A zero total returns an empty string instead of formatting an infinite or NaN ratio.
        // Otherwise, num 1 with total 8 and 1 digit formats 0.125 as "12.5%".
        if (Double.compare(total, 0.0d) == 0) {
            HiAILog.e(TAG, "denominator can not be zero");
            return "";
        }
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(fractionDigits);
        percentFormat.setMinimumFractionDigits(fractionDigits);
        return percentFormat.format(num / total);
    }
}
