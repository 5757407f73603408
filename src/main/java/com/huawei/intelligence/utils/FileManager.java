package com.huawei.intelligence.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * File read and write callback
 */
public interface FileManager {

    /**
     * Gets the path list of the specified file path
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    String[] list(String filePath) throws IOException;

    /**
     * File reading
     *
     * @param fileName
     * @param fileHandler
     * @throws IOException
     */
    void read(String fileName, FileHandler fileHandler) throws IOException;


    /**
     * File read callback
     */
    interface FileHandler {
        /**
         * Receives an open stream. Its IOException is passed on to the caller of read.
         */
        void handle(InputStream inputStream) throws IOException;
    }
}
