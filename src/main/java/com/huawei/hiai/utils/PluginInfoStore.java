/*
 * Stores and looks up plugin records by ability id in PluginInfo.json, serialized with Gson.
 * Before storing a record, insertPluginInfo stamps it with an origin id looked up from
 * PluginInfoManager.ORIGIN_IDS. registerAbilityId inserts a blank record. All file access goes
 * through readPluginInfoJson and writePluginInfoJson. A read creates the file holding an empty map
 * when it is missing. Content that does not parse is overwritten with an empty map, which discards
 * every stored record.
 */
package com.huawei.hiai.utils;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.info.PluginInfo;
import com.huawei.hiai.plugin.info.PluginInfoManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps plugin info as a JSON map keyed by ability id in one private file. LOCK guards each read
 * and each write; an insert holds it across its read, update and write.
 */
public class PluginInfoStore {
    /**
     * Used when the ability id is not numeric or has no entry in ORIGIN_IDS.
     */
    private static final Long DEFAULT_ORIGIN_ID = 0L;
    private static final Lock LOCK = new ReentrantLock();
    private static final String TAG = "e0";

    private static Long getOriginId(String abilityId) {
        try {
            // For example, "12" parses to 12 and is looked up, while "abc" throws
            // NumberFormatException and yields the default of 0.
            Long originId = PluginInfoManager.ORIGIN_IDS.get(Integer.parseInt(abilityId));
            if (originId != null) {
                return originId;
            }
            HiAILog.e(TAG, "OriginId is empty for: " + abilityId);
            return DEFAULT_ORIGIN_ID;
        } catch (NumberFormatException e) {
            HiAILog.e(TAG, "getOriginId parseInt error " + abilityId);
            return DEFAULT_ORIGIN_ID;
        }
    }

    public static int registerAbilityId(String abilityId) {
        HiAILog.d(TAG, "registerAbilityId, abilityId=" + abilityId);
        if (abilityId == null || abilityId.isEmpty()) {
            // Returns -1 for a missing id, the same failure code insertPluginInfo uses; 0 means
            // the record was written.
            return -1;
        }
        // Registering replaces any existing record under the same id with a blank one, apart from
        // its origin id.
        return insertPluginInfo(abilityId, new PluginInfo());
    }

    public static int insertPluginInfo(String abilityId, PluginInfo pluginInfo) {
        Map<String, PluginInfo> finalJsonMap;
        if (abilityId == null || abilityId.isEmpty() || pluginInfo == null) {
            HiAILog.e(TAG, "insert failed: abilityId is empty or null: " + abilityId + ", or pluginInfo is null");
            return -1;
        }
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "insertJsonPluginInfo context null");
            return -1;
        }
        String filePath = "PluginInfo.json";
        // ReentrantLock lets this thread take the lock again inside readPluginInfoJson and
        // writePluginInfoJson. The read, update and write sequence therefore cannot interleave
        // with another insert.
        LOCK.lock();
        try {
            // When the file does not exist yet, a map holding only this entry is written.
            if (!new File(context.getFilesDir() + File.separator + filePath).exists()) {
                Map<String, PluginInfo> map = new HashMap<>();
                pluginInfo.setOriginId(getOriginId(abilityId));
                map.put(abilityId, pluginInfo);
                writePluginInfoJson(map, filePath);
                return 0;
            }
            try {
                // Gson returns null for empty input, for example when the read failed and returned
                // "", which leads to the -1 below.
                finalJsonMap = (Map) GsonUtil.getGson().fromJson(readPluginInfoJson(filePath), new TypeToken<Map<String, PluginInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                HiAILog.e(TAG, "load local json error, clear local file");
                finalJsonMap = new HashMap<>();
                // The empty map is written first so later reads parse. The current record is then
                // added, leaving a file that holds only this entry.
                writePluginInfoJson(finalJsonMap, filePath);
            }
            if (finalJsonMap == null) {
                return -1;
            }
            pluginInfo.setOriginId(getOriginId(abilityId));
            // put overwrites any earlier record under the same id.
            finalJsonMap.put(abilityId, pluginInfo);
            HiAILog.d(TAG, "Insert successfully: insert plugin name is " + pluginInfo.getPluginName());
            writePluginInfoJson(finalJsonMap, filePath);
            return 0;
        } finally {
            LOCK.unlock();
        }
    }

    public static Optional<PluginInfo> queryPluginInfo(String abilityId) {
        Map<String, PluginInfo> finalJsonMap;
        if (abilityId == null || abilityId.isEmpty()) {
            HiAILog.e(TAG, "Query failed: key is empty or null: " + abilityId);
            return Optional.empty();
        }
        try {
            // A missing file is created empty by readPluginInfoJson, so a first query parses an
            // empty map and finds nothing.
            finalJsonMap = (Map) GsonUtil.getGson().fromJson(readPluginInfoJson("PluginInfo.json"), new TypeToken<Map<String, PluginInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "load local json error, clear local file");
            finalJsonMap = new HashMap<>();
            writePluginInfoJson(finalJsonMap, "PluginInfo.json");
        }
        if (finalJsonMap != null) {
            for (Map.Entry<String, PluginInfo> entry : finalJsonMap.entrySet()) {
                // Keys are compared with equals, so lookup is exact and case-sensitive.
                if (entry.getKey().equals(abilityId)) {
                    return Optional.of(entry.getValue());
                }
            }
        }
        return Optional.empty();
    }

    public static boolean containsPlugin(String abilityId) {
        if (abilityId == null || abilityId.isEmpty()) {
            return false;
        }
        // This goes through queryPluginInfo, so it can also reset a file that does not parse.
        return queryPluginInfo(abilityId).isPresent();
    }

    public static String readPluginInfoJson(String fileName) {
        LOCK.lock();
        // Returned unchanged, as "", when the context is missing or the read throws.
        String json = "";
        try {
            Context context = AppContextHolder.getAppContext();
            if (context == null) {
                HiAILog.e(TAG, "getPluginInfoFromJsonString context null");
                return json;
            }
            // A missing file is created with an empty map
            if (!new File(context.getFilesDir() + File.separator + fileName).exists()) {
                writePluginInfoJson(new HashMap(), "PluginInfo.json");
            }
            try (InputStream fis = context.openFileInput(fileName)) {
                byte[] byteData = new byte[fis.available()];
                fis.read(byteData);
                json = new String(byteData, StandardCharsets.UTF_8);
            } catch (IOException e) {
                HiAILog.e(TAG, "getPluginInfoFromJsonString filed");
            }
            return json;
        } finally {
            LOCK.unlock();
        }
    }

    public static void writePluginInfoJson(Map<String, PluginInfo> map, String fileName) {
        LOCK.lock();
        try {
            Context context = AppContextHolder.getAppContext();
            if (context == null) {
                HiAILog.e(TAG, "putPluginInfoToJsonString context null");
                return;
            }
            // Mode 0 is Context.MODE_PRIVATE, which truncates and overwrites the file rather than
            // appending, so each write replaces the whole map.
            try (OutputStream outputStream = context.openFileOutput(fileName, 0)) {
                outputStream.write(GsonUtil.getGson().toJson(map).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                HiAILog.e(TAG, "putPluginInfoToJsonString filed");
            }
        } finally {
            LOCK.unlock();
        }
    }
}
