/*
 * Decrypts a URL-safe Base64 string through a native library. The first 24 characters carry the
 * key and the rest carry the ciphertext; both are decoded and passed to a native CBC decrypt, and
 * the returned bytes become a UTF-8 string. Every failure path returns an empty result.
 */
package com.huawei.hiai.basesecurity;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.UnsupportedEncodingException;

/**
 * 白盒加密解密类
 * <p>
 * Build a bridge between java and jni, load jni, decrypt the information encrypted using white-box aes cryption
 */
public class WhiteboxCipher {
    private static final String TAG = WhiteboxCipher.class.getSimpleName();

    static {
        // If the library fails to load, only a log line is written: the class still initializes,
        // and a later call to the native method throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("aeswb");
        } catch (UnsatisfiedLinkError e) {
            HiAILog.e(TAG, "WhiteboxCipher load library error");
        }
    }

    private WhiteboxCipher() {
    }

    /**
     * 使用aes白盒加密方式将加密信息解密
     *
     * @param base64Content 加密信息
     * @return String 解密后的结果
     */
    public static String decrypt(String base64Content) {
        HiAILog.d(TAG, "WhiteboxCipher decrypt4Aes is called");
        String result = "";
        // Input shorter than 24 characters cannot hold the key prefix, so null, empty or short
        // input goes straight to the empty result.
        if (TextUtils.isEmpty(base64Content) || base64Content.length() < 24) {
            HiAILog.i(TAG, "decrypt4AES failed because of content is illegal");
            return result;
        }

        // Example: a 40-character input splits into a 24-character key part and a 16-character
        // content part.
        String keyStr = base64Content.substring(0, 24);
        String context = base64Content.substring(24);
        byte[] key = Base64.decode(keyStr, Base64.URL_SAFE | Base64.NO_WRAP);
        byte[] content = Base64.decode(context, Base64.URL_SAFE | Base64.NO_WRAP);
        if (key == null || content == null) {
            return result;
        }

        try {
            byte[] bytes = wb_aes_decrypt_cbc_stub(key, content);
            // A null or zero-length native result is treated as failure, just like an empty input.
            if (bytes == null || bytes.length == 0) {
                return result;
            }

            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HiAILog.e(TAG, e.getMessage());
        }

        return result;
    }

    public static native byte[] wb_aes_decrypt_cbc_stub(byte[] key, byte[] content);
}
