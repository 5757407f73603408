/*
 * Hides the front of a string behind four asterisks and keeps a chosen number of trailing
 * characters.
 */
package com.huawei.hiai.utils;

public final class MaskUtil {
    /**
     * 替换敏感信息数字，将敏感信息前半部分隐藏
     *
     * @param secretInformation 包含有敏感信息的字符串
     * @return 替换之后的字符串
     */
    public static String maskString(String secretInformation) {
        if (secretInformation != null && !"".equals(secretInformation)) {
            // Keeps half the length, rounded down. For example, "12345678" becomes "****5678", and
            // a five-character string keeps its last two characters.
            return maskStringKeepTail(secretInformation, secretInformation.length() / 2);
        }
        return secretInformation;
    }

    /**
     * 替换敏感信息数字，使用星号对敏感信息进行保留尾部字符处理
     *
     * @param secretInformation 包含有敏感信息的字符串
     * @param length 保留后面的长度
     * @return 替换之后的字符串
     */
    public static String maskStringKeepTail(String secretInformation, int length) {
        String maskedStringHead = "****";
        if (secretInformation == null || "".equals(secretInformation)) {
            return secretInformation;
        }
        int digitalLength = secretInformation.length();
        // A negative or too-long tail length falls back to half the length. For example,
        // ("abcdef", 10) gives "****def", and a length of 0 gives "****". The prefix is always
        // four asterisks, however many characters are hidden.
        if (digitalLength < length || length < 0) {
            length = secretInformation.length() / 2;
        }
        return new StringBuffer(maskedStringHead).append(secretInformation.substring(digitalLength - length)).toString();
    }
}
