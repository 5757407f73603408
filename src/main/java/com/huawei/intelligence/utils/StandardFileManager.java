package com.huawei.intelligence.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.NonNull;

public class StandardFileManager implements FileManager{


    /**
     * Gets the path list of the specified file path
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    @Override
    public String[] list(String filePath) throws IOException {
        // File.list returns null when the path is not a directory or cannot be read.
        String[] result = new File(filePath).list();

        // Callers always get an array, empty rather than null.
        return result == null ? new String[0] : result;
    }

    /**
     * File reading
     *
     * @param fileName
     * @param handler
     * @throws IOException
     */
    @Override
    public void read(@NonNull String fileName, @NonNull FileHandler handler) throws IOException {
        // try-with-resources closes the stream once the handler returns or throws, so the handler
        // must not keep it.
        try (FileInputStream inputStream = new FileInputStream(new File(fileName))) {
            handler.handle(inputStream);
        }
    }
}
