/*
 * Compares two version numbers by their lower 16 bits, provided their upper 16 bits match. Each
 * version string, whether decimal or 0x-prefixed, becomes an eight-digit hex string split into a
 * four-digit front half and a four-digit rear half. The front halves must be equal. The rear
 * halves are parsed as hex integers and compared. Invalid input or differing front halves make
 * both isHigherVersion and isVersionEqual return false.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class VersionUtil {
    private static final String TAG = "VersionUtil";

    public static final int HEXADECIMAL = 16;

    /**
     * Zero-padded uppercase hex of at least eight digits. Negative longs and values above
     * 0xFFFFFFFF produce more digits and are later rejected by the length check in getSplitHex.
     */
    private static final String HEX_FORMAT = "%08X";

    public static final String HEX_PREFIX = "0x";

    private static final int HEX_TOTAL_LENGTH = 8;

    private static final int HEX_HALF_LENGTH = 4;

    private static final int FRONT_HALF_INDEX = 0;

    private static final int REAR_HALF_INDEX = 1;

    private VersionUtil() {
    }

    /**
     * 10进制转16进制
     *
     * @param decimal 十进制
     * @return string 8位大写16进制字符串
     */
    public static String decimalToHex(long decimal) {
        return String.format(Locale.ENGLISH, HEX_FORMAT, decimal);
    }

    /**
     * Returns the eight-digit hex form split after four digits, so "65538" becomes "00010002" and
     * then ["0001", "0002"]. Any other length gives an empty list.
     */
    private static List<String> getSplitHex(String versionStr) {
        String hexStr = numberStrToHexStr(versionStr).orElse(null);
        if (StringUtils.isBlank(hexStr)) {
            Logger.error(TAG, "hexStr is null or empty");
            return Collections.emptyList();
        }

        if (hexStr.length() != HEX_TOTAL_LENGTH) {
            Logger.error(TAG, "hexStr length invalid");
            return Collections.emptyList();
        }

        List<String> splitHex = new ArrayList<>();
        splitHex.add(hexStr.substring(0, HEX_HALF_LENGTH));
        splitHex.add(hexStr.substring(HEX_HALF_LENGTH));
        return splitHex;
    }

    /**
     * Returns the rear-half values as [current, old], reusing FRONT_HALF_INDEX and REAR_HALF_INDEX
     * as positions 0 and 1 of this list. Front halves are compared as text ignoring case, not
     * parsed, so "000a" matches "000A". An empty list signals any failure.
     */
    private static List<Integer> getVersionValues(String currentVersionStr, String oldVersionStr) {
        if (StringUtils.isBlank(currentVersionStr) || StringUtils.isBlank(oldVersionStr)) {
            Logger.error(TAG, "isVersionEqual currentVersionStr or oldVersionStr is null or empty");
            return Collections.emptyList();
        }

        List<String> oldVersionArray = getSplitHex(oldVersionStr);
        if (oldVersionArray.isEmpty()) {
            Logger.error(TAG, "oldVersion is null");
            return Collections.emptyList();
        }
        List<String> currentVersionArray = getSplitHex(currentVersionStr);
        if (currentVersionArray.isEmpty()) {
            Logger.error(TAG, "currentVersion is null");
            return Collections.emptyList();
        }
        String oldVersionFirstPart = oldVersionArray.get(FRONT_HALF_INDEX);
        String currentVersionFirstPart = currentVersionArray.get(FRONT_HALF_INDEX);

        String oldVersionSecondPart = oldVersionArray.get(REAR_HALF_INDEX);
        String currentVersionSecondPart = currentVersionArray.get(REAR_HALF_INDEX);

        if (!oldVersionFirstPart.equalsIgnoreCase(currentVersionFirstPart)) {
            return Collections.emptyList();
        }

        int oldVersionValue;
        try {
            // Four hex digits parse to 0..65535, which always fits an int. The 0x path passes its
            // characters through unchecked, so non-hex characters end here.
            oldVersionValue = Integer.parseInt(oldVersionSecondPart, HEXADECIMAL);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "oldVersionValue:NumberFormatException");
            return Collections.emptyList();
        }

        int currentVersionValue;
        try {
            currentVersionValue = Integer.parseInt(currentVersionSecondPart, HEXADECIMAL);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "currentVersionValue:NumberFormatException");
            return Collections.emptyList();
        }

        return Arrays.asList(currentVersionValue, oldVersionValue);
    }

    /**
     * 是否是高版本
     *
     * @param currentVersionStr 当前版本
     * @param oldVersionStr     旧版本
     * @return boolean 高版本输出true，低版本输出false
     */
    public static boolean isHigherVersion(String currentVersionStr, String oldVersionStr) {
        Logger.info(TAG, "isHigherVersion called");
        List<Integer> versionValues = getVersionValues(currentVersionStr, oldVersionStr);
        // For example, current "65538" (rear 0002) and old "0x00010001" (rear 0001) give [2, 1],
        // so the result is true.
        return versionValues != null && !versionValues.isEmpty()
                && (versionValues.get(FRONT_HALF_INDEX).compareTo(versionValues.get(REAR_HALF_INDEX)) > 0);
    }

    /**
     * 是否是同版本
     *
     * @param currentVersionStr 当前版本
     * @param oldVersionStr     旧版本
     * @return boolean 同版本输出true，否则输出false
     */
    public static boolean isVersionEqual(String currentVersionStr, String oldVersionStr) {
        Logger.info(TAG, "isVersionEqual called");
        List<Integer> versionValues = getVersionValues(currentVersionStr, oldVersionStr);
        return versionValues != null && !versionValues.isEmpty()
                && (versionValues.get(FRONT_HALF_INDEX).equals(versionValues.get(REAR_HALF_INDEX)));
    }

    /**
     * 数字字符转16进制字符串
     *
     * @param numericStr 数字字符串
     * @return string 16进制字符串
     */
    public static Optional<String> numberStrToHexStr(String numericStr) {
        Logger.info(TAG, "numberStrToHexStr called");
        if (StringUtils.isBlank(numericStr)) {
            Logger.error(TAG, "numericStr is null or empty");
            return Optional.empty();
        }

        // Lowercasing lets both 0x and 0X match. contains looks anywhere in the string, but
        // substring always drops exactly the first two characters and returns the rest without
        // padding or case change.
        if (numericStr.toLowerCase(Locale.ENGLISH).contains(HEX_PREFIX)) {
            // 去掉"0x"字符
            if (numericStr.length() <= HEX_PREFIX.length()) {
                return Optional.empty();
            }
            return Optional.of(numericStr.substring(HEX_PREFIX.length()));
        } else {
            long numericValue;
            try {
                // Decimal input must fit a long and is then formatted by decimalToHex, so 1
                // becomes "00000001".
                numericValue = Long.parseLong(numericStr);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "parse Error:NumberFormatException");
                return Optional.empty();
            }

            // 将十进制转换为8位大写十六进制字符串
            return Optional.of(decimalToHex(numericValue));
        }
    }
}
