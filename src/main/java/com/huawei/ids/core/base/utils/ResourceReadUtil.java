/*
 * Reads a classpath resource fully into a UTF-8 string. A blank path or a resource that cannot be
 * found raises PARAM_INVALID, while read problems raise IO_EXCEPTION.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取Resource目录下的文件
 *
 *
 */
public class ResourceReadUtil {
    private static final String TAG = "ResourceReadUtil";

    /**
     * 读取Resource目录下的文件
     *
     * @param path path
     * @return 文件内容
     * @throws IdsException ids异常
     */
    public static String readResourceFile(String path) throws IdsException {
        if (StringUtils.isBlank(path)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID,
                "filePath:%s is blank", path);
        }
        // ClassLoader resource paths are taken from the classpath root, and the stream is closed
        // by try-with-resources.
        try (InputStream in = ResourceReadUtil.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID,
                    "filePath:%s is invalid", path);
            }
            // The buffer is sized from available(), and a single read must fill it; a short read,
            // for example 100 of 120 bytes, fails with "read file size mismatch".
            final int length = in.available();
            byte[] byteArr = new byte[length];
            if (in.read(byteArr) != length) {
                throw new IdsException(IdsStatusCode.IO_EXCEPTION,
                    "read file size mismatch");
            }
            return new String(byteArr, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IdsException(IdsStatusCode.IO_EXCEPTION,
                "read file:%s IOException", path);
        }
    }
}
