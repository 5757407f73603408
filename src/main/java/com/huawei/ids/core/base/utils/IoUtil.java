/*
 * Static stream helpers: closing a Closeable while logging any IOException, copying one file to
 * another, and reading a whole file as UTF-8 text. copy and read both release their streams in
 * finally blocks through closeStream, so failures are logged rather than thrown and no caller sees
 * an IOException.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.intelligence.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * IO correlative util
 *
 */
public class IoUtil {
    private static final String TAG = "IoUtil";

    /**
     * Read chunk size for read: 262144 bytes, i.e. 256 KiB per call.
     */
    private static final int CACHE_SIZE = 1024 * 256;

    /**
     * Value InputStream.read returns at end of stream.
     */
    private static final int IO_END_LEN = -1;

    private IoUtil() {
    }

    /**
     * Close closeable
     *
     * @param closeable closeable
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException exception) {
            Logger.error(TAG, "stream close exception");
        }
    }

    /**
     * Copy file
     *
     * @param sourcePath sourcePath
     * @param targetPath targetPath
     */
    public static void copy(String sourcePath, String targetPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourcePath);
            outputStream = new FileOutputStream(targetPath);
            // Apache Commons IO copies the whole input stream to the output stream in buffered
            // chunks.
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException exception) {
            Logger.error(TAG, "copy file IOException");
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
        }
    }

    /**
     * Read the data from filePath.
     *
     * @param filePath filePath
     * @return data read from file
     */
    public static String read(String filePath) {
        byte[] buffer = new byte[CACHE_SIZE];
        ByteArrayOutputStream bros = new ByteArrayOutputStream();
        // Stays empty unless the whole file is read, so any IOException makes read return "".
        byte[] data = new byte[0];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            int len = 0;
            while ((len = inputStream.read(buffer)) != IO_END_LEN) {
                bros.write(buffer, 0, len);
            }
            data = bros.toByteArray();
        } catch (IOException ioException) {
            Logger.error(TAG, "read data from file failed");
        } finally {
            closeStream(inputStream);
            closeStream(bros);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
