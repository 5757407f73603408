/*
 * Reads and writes text files in the app's private storage through the context from
 * AppContextHolder. writeJsonFile serialises a map of ReportHolder values with GsonUtil's Gson
 * instance. readJsonFile returns the raw text for the caller to parse. Both methods log an
 * IOException instead of throwing it.
 */
package com.huawei.hiai.core.storage.file;

import android.content.Context;

import com.huawei.hiai.core.statistics.data.ReportHolder;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JsonStorage {
    private static final String TAG = "a";

    /**
     * read a file from the app's private storage as a UTF-8 string
     * @param filePath file path
     * @return file content, or an empty string on failure
     */
    public static String readJsonFile(String filePath) {
        HiAILog.d(TAG, "getInformationFromJsonString filePath: " + filePath);
        Context applicationContext = AppContextHolder.getAppContext();
        // Stays empty when the file is missing or cannot be read.
        String content = "";
        try (InputStream openFileInput = applicationContext.openFileInput(filePath)) {
            // The buffer size comes from available() right after opening, and a single read fills
            // it.
            byte[] buffer = new byte[openFileInput.available()];
            HiAILog.d(TAG, "inputStream.available() is " + openFileInput.available());
            openFileInput.read(buffer);
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HiAILog.e(TAG, "getPluginInfoFromJsonString failed");
        }
        return content;
    }

    /**
     * write a map as JSON to a file in the app's private storage
     * @param map map to serialize
     * @param filePath file path
     */
    public static void writeJsonFile(Map<String, ReportHolder> map, String filePath) {
        HiAILog.d(TAG, "setStorageInfoToJsonString filePath: " + filePath);
        Context applicationContext = AppContextHolder.getAppContext();
        // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content instead of
        // appending.
        try (FileOutputStream openFileOutput = applicationContext.openFileOutput(filePath, 0)) {
            // The file is already open, and so truncated, before serialisation runs.
            String json = GsonUtil.getGson().toJson(map);
            openFileOutput.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            HiAILog.e(TAG, "setStorageInfoToJsonString failed");
        }
    }
}
