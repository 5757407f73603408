/*
 * Reads a JSON configuration source into one string for StructureConfigParser.
 * parseJsonFileContent opens a file and hands the stream to parseJsonFileContentByStream. That
 * method decodes the stream as UTF-8 line by line, trims each line and joins the lines with no
 * separator. Every failure is logged through the supplied logger and reported as Optional.empty()
 * instead of an exception.
 */
package com.huawei.ids.core.data.datastructure.config;

import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * 功能描述 配置文件读取工具类
 *
 */
public class ConfigHelper {
    private static final int JSON_CONTENT_DEFAULT_SIZE = 50 * 1024;

    private static final String TAG = "ConfigHelper";

    /**
     * 从文件对象中读取并返回JSON文本的字符串格式，如果失败则返回Optional.empty()
     *
     * @param jsonFile 传入JSON文件对象
     * @param logger 传入日志工具类
     * @return Optional的JSON文本字符串
     */
    public static Optional<String> parseJsonFileContent(File jsonFile, IDataStructureLog logger) {
        if (jsonFile == null) {
            logger.error(TAG, "json file can't be null!");
            return Optional.empty();
        }
        // A missing or unreadable file raises FileNotFoundException, which is an IOException, so
        // it lands in the catch below and yields Optional.empty().
        try (FileInputStream inputStream = new FileInputStream(jsonFile)) {
            return parseJsonFileContentByStream(inputStream, logger);
        } catch (IOException e) {
            logger.error(TAG, "parse json file failed");
        }
        return Optional.empty();
    }

    /**
     * 从InputStream中读取并返回JSON文本的字符串格式
     *
     * @param inputStream InputStream
     * @param logger 日志工具类
     * @return Optional
     */
    public static Optional<String> parseJsonFileContentByStream(InputStream inputStream, IDataStructureLog logger) {
        if (inputStream == null) {
            logger.error(TAG, "input stream can't be null!");
            return Optional.empty();
        }
        StringBuilder sb = new StringBuilder(JSON_CONTENT_DEFAULT_SIZE);
        // Closing the reader also closes the caller's stream, so the stream cannot be reused after
        // this method returns.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader bf = new BufferedReader(inputStreamReader)) {
            String str;
            while ((str = bf.readLine()) != null) {
                // Lines are trimmed and joined without newlines: the lines "{", "  "a": 1" and "}"
                // become {"a": 1}, and spaces inside a line are kept.
                sb.append(str.trim());
            }
        } catch (IOException e) {
            logger.error(TAG, "parse json file failed");
            return Optional.empty();
        }
        return Optional.of(sb.toString());
    }
}
