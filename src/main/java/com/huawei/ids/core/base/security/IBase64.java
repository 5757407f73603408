package com.huawei.ids.core.base.security;

/**
 * IBase64 interface
 *
 */
public interface IBase64 {
    /**
     * return decode String
     * @param src String
     * @return byte[]
     */
    byte[] decode(String src);

    /**
     * return String
     * @param in byte[]
     * @return String
     */
    String encodeToString(byte[] in);
}
