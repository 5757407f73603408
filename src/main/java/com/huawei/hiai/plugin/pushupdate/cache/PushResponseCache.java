/*
 * Caches resource messages (ResourceInfo2) received by push as JSON in an app-private file, and
 * tracks per priority level which cached messages a running update job has installed. Reads go
 * through readResponseMessages, which also drops null or day-old entries and rewrites the file
 * when it does. One static lock guards each read and write of the file. A job calls
 * mergeMarsResponseMessages with isJobStart true to seed a status map, then updateMessageStatusMap
 * as plugins install, then resetMessageStatusMap to purge installed messages and clear that map;
 * deletePushAfterUpdate removes messages by resource id directly.
 */
package com.huawei.hiai.plugin.pushupdate.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Description push响应本地缓存类 <br>
 * JSON文件位于内部存储中。 <br>
 *
 */
public class PushResponseCache {
    private static final String TAG = "c";

    /**
     * Static, so all file access through this class in the process goes through one lock. Each
     * method takes it for a single file operation only.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Created lazily in getInstance. The status maps are static, so they are shared no matter
     * which instance is used.
     */
    private static PushResponseCache instance;

    // 按优先级记录的 push 消息状态：resourceId -> (createTime, 是否已安装)
    private static Map<String, Pair<Long, Boolean>> lowStatusMap = new ConcurrentHashMap<>();

    /**
     * Medium-priority counterpart of the low map: seeded with false at job start, set to true for
     * each installed resource id, cleared by reset.
     */
    private static Map<String, Pair<Long, Boolean>> mediumStatusMap = new ConcurrentHashMap<>();

    /**
     * High-priority map, touched only through the "high" branches below and cleared when the
     * high-priority job finishes.
     */
    private static Map<String, Pair<Long, Boolean>> highStatusMap = new ConcurrentHashMap<>();

    private PushResponseCache() {}

    /**
     * Close failures are logged and swallowed, so a cleanup error in a finally block never
     * replaces the outcome of the read or write.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "File stream close exception.");
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PushResponseCache getInstance() {
        if (instance == null) {
            instance = new PushResponseCache();
        }
        return instance;
    }

    /**
     * Returns an empty list when the file is missing, empty or not valid JSON. Otherwise it parses
     * the stored entries, drops null and expired ones and, if any were dropped, rewrites the file
     * so the purge persists. The returned list is the parsed list itself, and callers iterate and
     * remove from it.
     */
    private List<ResourceInfo2> readResponseMessages() {
        HiAILog.i(TAG, "getPushResponseMessageFromJson start");
        List<ResourceInfo2> responseMessageList = Collections.emptyList();
        if (!hasResponseFile()) {
            return responseMessageList;
        }
        String jsonStr = readResponseFile();
        if (jsonStr == null || jsonStr.isEmpty()) {
            return responseMessageList;
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            HiAILog.d(TAG, "Parse ResponseMessage json file with Gson.");
            // 文件中保存的是去掉外层方括号的 JSON 数组内容
            String jsonArrayString = "[" + jsonStr + "]";
            try {
                // Gson builds the list type from the TypeToken. A file written by
                // writeResponseMessages as {a},{b} is parsed here as [{a},{b}].
                responseMessageList = GsonUtil.getGson().fromJson(jsonArrayString,
                    new TypeToken<List<ResourceInfo2>>() {
                    }.getType());
            } catch (JsonSyntaxException e) {
                HiAILog.e(TAG, "responseMessageList JsonSyntaxException");
                // Malformed content yields an empty list but leaves the file untouched, so later
                // reads fail the same way until a write replaces it.
                return Collections.emptyList();
            }
        }
        // The file is rewritten only when something was removed, so a plain read causes no write.
        if (removeOutdatedMessages(responseMessageList)) {
            writeResponseMessages(responseMessageList);
        }
        return responseMessageList;
    }

    /**
     * Overwrites any existing entry for the same id, so a job start marks every cached message
     * not-installed with its current createTime. The map is not cleared here, so older ids stay
     * until reset.
     */
    private void initMessageStatusMap(List<ResourceInfo2> responseMessage,
        Map<String, Pair<Long, Boolean>> messageStatusMap) {
        HiAILog.i(TAG, "initMessageStatusMap, responseMessage's size: " + responseMessage.size());
        for (ResourceInfo2 message : responseMessage) {
            messageStatusMap.put(message.getResourceId(), new Pair<>(message.getCreateTime(), false));
        }
    }

    private boolean hasResponseFile() {
        lock.lock();
        try {
            // The file sits in the app's internal files directory, the same directory that
            // openFileInput and openFileOutput use.
            File file = new File(AppContextHolder.getAppContext().getFilesDir() + "/" + "PushResponseMessage.json");
            if (file.exists()) {
                return true;
            } else {
                HiAILog.e(TAG, "PushResponse message file doesn't exist.");
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Age is measured against the wall clock. A createTime in the future (elapsed time zero or
     * negative) is never outdated; otherwise 86400000 ms (24 hours) or more is. Example: a message
     * created 25 hours ago has elapsed 90000000 and is removed.
     */
    private boolean isOutdated(long createTime) {
        long elapsedTime = System.currentTimeMillis() - createTime;
        if (elapsedTime <= 0L) {
            return false;
        } else {
            // 超过一天即视为过期
            return elapsedTime >= 86400000L;
        }
    }

    private String readResponseFile() {
        lock.lock();
        FileInputStream fileIn = null;
        String jsonStr = "";
        try {
            // Reads the whole file as UTF-8 into one buffer sized by available(). If the file is
            // missing or cannot be read, it returns "", which the caller treats as no messages.
            fileIn = AppContextHolder.getAppContext().openFileInput("PushResponseMessage.json");
            byte[] buff = new byte[fileIn.available()];
            fileIn.read(buff);
            String msg = new String(buff, StandardCharsets.UTF_8);
            HiAILog.d(TAG, "handleStartMessage: " + msg);
            jsonStr = msg;
        } catch (FileNotFoundException e) {
            HiAILog.e(TAG, "push response message file not found" + e.getMessage());
        } catch (IOException e) {
            HiAILog.e(TAG, "Fail to open response message file." + e.getMessage());
        } finally {
            closeQuietly(fileIn);
            lock.unlock();
        }
        return jsonStr;
    }

    /**
     * Removes entries in place through the iterator, so the list must be modifiable. Returns true
     * if at least one entry was dropped.
     */
    private boolean removeOutdatedMessages(List<ResourceInfo2> responseMessage) {
        HiAILog.i(TAG, "before check break and out-dated, push responseMessage's size: " + responseMessage.size());
        boolean flag = false;
        Iterator<ResourceInfo2> itr = responseMessage.iterator();
        while (itr.hasNext()) {
            ResourceInfo2 resourceInfo = itr.next();
            if (resourceInfo == null || isOutdated(resourceInfo.getCreateTime())) {
                flag = true;
                itr.remove();
            }
        }
        HiAILog.i(TAG, "after check break and out-dated, push responseMessage's size: " + responseMessage.size());
        return flag;
    }

    /**
     * Rereads the cache and removes each message whose map entry is marked installed and whose
     * createTime still matches the one recorded at job start. The file is rewritten only if
     * something was removed, and the map is always cleared so the next job starts fresh.
     */
    private void resetStatusMap(Map<String, Pair<Long, Boolean>> messageStatusMap) {
        HiAILog.i(TAG, "resetMessageStatusMap start");
        boolean isRemoved = false;
        List<ResourceInfo2> responseMessage = readResponseMessages();

        Iterator<ResourceInfo2> itr = responseMessage.iterator();
        while (itr.hasNext()) {
            ResourceInfo2 resourceInfo = itr.next();
            String resourceId = resourceInfo.getResourceId();
            // Messages that arrived after the job started have no map entry, so they stay cached.
            if (!messageStatusMap.containsKey(resourceId)) {
                HiAILog.i(TAG, "resetMessageStatusMap, messageStatusMap doesn't have resourceId = " + resourceId);
            } else if (messageStatusMap.get(resourceId).second) {
                long createTime = messageStatusMap.get(resourceId).first;
                // A different createTime means a newer push replaced the message during the job,
                // so it is kept. Example: the map holds r1 as (100, true) and the file's r1 has
                // createTime 200, so r1 stays.
                if (createTime == resourceInfo.getCreateTime()) {
                    HiAILog.i(TAG, "plugin install success, remove responseMessage, resourceId = " + resourceId);
                    isRemoved = true;
                    itr.remove();
                } else {
                    HiAILog.i(TAG, "message is changed, has been overwrited, resourceId=" + resourceId
                        + ", OldcreateTime=" + createTime);
                }
            }
        }
        if (isRemoved) {
            writeResponseMessages(responseMessage);
        }
        messageStatusMap.clear();
    }

    /**
     * Ids not seeded at job start are skipped, so only messages known when the job began can be
     * marked installed. The stored createTime is kept so that reset can detect an overwrite.
     */
    private void updateStatusMap(List<String> resourceIdList, Map<String, Pair<Long, Boolean>> messageStatusMap) {
        HiAILog.i(TAG, "updateMessageStatusMap, resouceNames's size: " + resourceIdList.size());
        for (String resourceId : resourceIdList) {
            if (!messageStatusMap.containsKey(resourceId)) {
                HiAILog.i(TAG, "updateMessageStatusMap, messageStatusMap doesn't have resourceId=" + resourceId);
                continue;
            }
            long createTime = messageStatusMap.get(resourceId).first;
            messageStatusMap.put(resourceId, new Pair<>(createTime, true));
        }
    }

    /**
     * Description 将消息写入文件 <br>
     *
     * @param msg String 写入的消息 <br>
     * @param mode int 模式 <br>
     */
    private void writeFile(String msg, int mode) {
        // The same static lock as the reader, so a rewrite in this process cannot interleave with
        // a read. With MODE_PRIVATE, which writeResponseMessages passes, openFileOutput replaces
        // the file's content.
        lock.lock();
        FileOutputStream fileOut = null;
        try {
            HiAILog.i(TAG, "writeFile, mode = " + mode);
            fileOut = AppContextHolder.getAppContext().openFileOutput("PushResponseMessage.json", mode);
            fileOut.write(msg.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            HiAILog.e(TAG, "push response message file not found");
        } catch (IOException e) {
            HiAILog.e(TAG, "write push response message file failed");
        } finally {
            closeQuietly(fileOut);
            lock.unlock();
        }
    }

    private void writeResponseMessages(List<ResourceInfo2> responseMessageList) {
        HiAILog.i(TAG, "writeFile responseMessageList, size = " + responseMessageList.size());
        // Gson writes the list as a JSON array, and stripping the outer brackets gives the form
        // that readResponseMessages expects. An empty list becomes an empty file, which reads back
        // as no messages.
        String jsonStr = GsonUtil.getGson().toJson(responseMessageList);
        // 去掉外层方括号后写入
        String jsonArrayString = jsonStr.substring(1, jsonStr.length() - 1);
        writeFile(jsonArrayString, Context.MODE_PRIVATE);
    }

    /**
     * Removes cached messages whose resource id is in resourceNames, plus any null entries.
     * Nothing is written when either list is empty or when nothing matched; resourceNames must be
     * non-null.
     */
    public void deletePushAfterUpdate(List<String> resourceNames) {
        List<ResourceInfo2> responseMessage = readResponseMessages();
        if (responseMessage.size() <= 0 || resourceNames.size() <= 0) {
            HiAILog.d(TAG, "has no push message needed remove");
            return;
        }
        boolean isRemoved = false;
        HiAILog.i(TAG, "before deletePushAfterUpdate responseMessage's size: " + responseMessage.size());
        Iterator<ResourceInfo2> itr = responseMessage.iterator();
        while (itr.hasNext()) {
            ResourceInfo2 resourceInfo = itr.next();
            if (resourceInfo == null || resourceNames.contains(resourceInfo.getResourceId())) {
                isRemoved = true;
                itr.remove();
            }
        }
        HiAILog.i(TAG, "after deletePushAfterUpdate responseMessage's size: " + responseMessage.size());
        if (isRemoved) {
            writeResponseMessages(responseMessage);
        }
    }

    /**
     * Description 将传入的来自 marsCloud 的响应消息和本地 Push 的响应消息文件中的消息进行合并。 <br>
     * 响应消息文件位于内部存储中。 <br>
     *
     * @param marsResponseMessages List < ResourceInfo2 > 来自 marsCloud 的响应消息 <br>
     * @param isJobStart boolean
     * @param priority String
     * @return List < ResourceInfo2 > 合并后的响应消息。 <br>
     */
    public List<ResourceInfo2> mergeMarsResponseMessages(List<ResourceInfo2> marsResponseMessages, boolean isJobStart,
        String priority) {
        HiAILog.i(TAG, "mergeMarsResponseMessages, isJobStart: " + isJobStart + ", priority: " + priority);

        // The push list is read first, which purges expired entries. At job start it seeds the
        // status map for the given priority; an unknown priority only logs, and a null priority
        // throws.
        List<ResourceInfo2> pushResponseMessages = readResponseMessages();
        if (isJobStart) {
            if (priority.equals("low")) {
                initMessageStatusMap(pushResponseMessages, lowStatusMap);
            } else if (priority.equals("medium")) {
                initMessageStatusMap(pushResponseMessages, mediumStatusMap);
            } else if (priority.equals("high")) {
                initMessageStatusMap(pushResponseMessages, highStatusMap);
            } else {
                HiAILog.e(TAG, "priority params error, must be low, medium or high");
            }
        }
        // This is an identity comparison, so only the shared Collections.EMPTY_LIST instance takes
        // the shortcut. Any other empty list goes through the merge and ends up holding just the
        // push messages.
        if (marsResponseMessages == Collections.EMPTY_LIST) {
            HiAILog.i(TAG, "marsResponseMessages is null, return pushResponseMessages, its size is"
                + pushResponseMessages.size());
            return pushResponseMessages;
        }
        HiAILog.i(TAG, "before deduplication, pushResponseMessages and marsResponseMessages size:"
            + pushResponseMessages.size() + "," + marsResponseMessages.size());
        // Keeps the marsCloud messages whose resource id is absent from the push list, so a push
        // message wins over a marsCloud message with the same id. Example: mars [A, B] and push
        // [B', C] give [A, B', C].
        List<ResourceInfo2> uniqueMarsMessages = marsResponseMessages.stream()
            .filter(resourceInfoM -> !pushResponseMessages.stream()
                .map(ResourceInfo2::getResourceId)
                .collect(Collectors.toList())
                .contains(resourceInfoM.getResourceId()))
            .collect(Collectors.toList());
        // The caller's list is changed in place and returned, so it must be mutable. Push messages
        // are appended after the remaining marsCloud ones.
        marsResponseMessages.retainAll(uniqueMarsMessages);
        marsResponseMessages.addAll(pushResponseMessages);
        HiAILog.i(TAG, "after merge, MarsCloud and Push total responseMessage size:" + marsResponseMessages.size());
        return marsResponseMessages;
    }

    /**
     * Meant to run after a job's installs. priority must be non-null, and any value other than
     * low, medium or high only logs.
     */
    public void resetMessageStatusMap(String priority) {
        HiAILog.i(TAG, "resetMessageStatusMap start, priority: " + priority);
        if (priority.equals("low")) {
            resetStatusMap(lowStatusMap);
        } else if (priority.equals("medium")) {
            resetStatusMap(mediumStatusMap);
        } else if (priority.equals("high")) {
            resetStatusMap(highStatusMap);
        } else {
            HiAILog.e(TAG, "priority params error, must be low, medium or high");
        }
    }

    /**
     * Marks each listed resource as installed in that priority's map. An unknown priority only
     * logs, and nothing is written to the file here.
     */
    public void updateMessageStatusMap(List<String> resourceNames, String priority) {
        HiAILog.i(TAG, "updateMessageStatusMap start, priority: " + priority);
        if (priority.equals("low")) {
            updateStatusMap(resourceNames, lowStatusMap);
        } else if (priority.equals("medium")) {
            updateStatusMap(resourceNames, mediumStatusMap);
        } else if (priority.equals("high")) {
            updateStatusMap(resourceNames, highStatusMap);
        } else {
            HiAILog.e(TAG, "priority params error, must be low, medium or high");
        }
    }
}
