/*
 * Both directions use the URL-safe alphabet without line breaks, so encodeToString output decodes
 * back with decode.
 */
package com.huawei.ids.core.base.security;

import android.util.Base64;

public class Base64Android implements IBase64 {
    @Override
    public byte[] decode(String input) {
        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public String encodeToString(byte[] input) {
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
