/*
 * Static helpers for silent plugin updates: device and screen checks, date and delay values, event
 * 6010 reporting, and three JSON files in the app files directory that list resources still
 * waiting to be installed. readNeedInstallMap and writeNeedInstallMap turn each file into a string
 * map through readFile and writeFile, and isNeedInstall and removeNeedInstall apply those maps
 * across all three files. The map helpers, removeNeedInstall and isTriggerWithMobile are static
 * synchronized and share the class lock, so a read-remove-write in removeNeedInstall is not
 * interleaved with the others within this process. isTriggerWithMobile merges stored response
 * messages with the push cache to decide whether a priority level needs a trigger over the mobile
 * network.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.utils.UdidUtil;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SilentUpdateUtil2 {

    private static final String TAG = "IoUtil";

    private static final String ALL_INSTALL_FILENAME = "all_need_install_map.txt";
    private static final String CA_NEED_INSTALL_FILENAME = "ca_need_install_map.txt";
    private static final String TMP_SLEFPKG_NEEDINSTALL_FILENAME = "checklist_need_install_map.txt";
    private static final int MAX_BUFFER_LENGTH = 256 * 1024;

    /**
     * Accepts null so the finally blocks can pass streams that were never opened; a failure to
     * close is only logged.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            HiAILog.e(TAG, "File stream closeable error");
        }
    }

    public static String getCurrentDate() {
        Date date = new Date();
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads;
        // the output is a zero-padded year-month-day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Three-valued form of isScreenOn: 1 when interactive, 0 when not, and -1 when no PowerManager
     * is available.
     */
    public static int getScreenState() {
        Object obj = AppContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (obj != null && obj instanceof PowerManager) {
            return ((PowerManager) obj).isInteractive() ? 1 : 0;
        }
        return -1;
    }

    public static long getRandomDelay(long startTime) {
        // endTime is 600000 ms after startTime, and the modulus 600001 caps the random part, so
        // the result lies between startTime and about ten minutes after it. Example: startTime
        // 1000 gives endTime 601000; a random factor of 0.5 gives 300500, which is below 600001,
        // so the result is 301500.
        long endTime = startTime + 10 * 60 * 1000;
        return Math.round(startTime + Math.random() * endTime % (endTime - startTime + 1));
    }

    public static boolean isCarDevice() {
        HiAILog.d(TAG, "devices: " + ProductTypeUtil.getProductType());
        // The literal comes first, so a null product type yields false instead of throwing.
        return "car".equals(ProductTypeUtil.getProductType());
    }

    /**
     * 判断屏幕状态
     *
     * @return true 点亮状态 false 息屏状态
     */
    @Deprecated
    public static boolean isScreenOn() {
        // A missing PowerManager counts as screen off here, while getScreenState reports -1 for
        // the same case.
        boolean isInteractive = true;
        Object obj = AppContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (obj != null && obj instanceof PowerManager) {
            isInteractive = ((PowerManager) obj).isInteractive();
        } else {
            isInteractive = false;
        }
        return isInteractive;
    }

    /**
     * Checks whether a resource of the given priority needs to be triggered with mobile network.
     *
     * @param priority resource priority
     * @return true if such a resource was found
     */
    public static synchronized boolean isTriggerWithMobile(String priority) {
        List<ResourceInfo2> currentRespList = SilentUpdateManager.getInstance().loadResponseMessages(
                AppContextHolder.getAppContext());
        List<ResourceInfo2> respList = PushResponseCache.getInstance().mergeMarsResponseMessages(currentRespList,
                false, priority);
        if (respList == null || respList.size() == 0) {
            HiAILog.e(TAG, "isNeedTriggerWithMobile, response message list is empty.");
            return false;
        }

        HiAILog.i(TAG, priority + " responseMessageList size:" + respList.size());

        boolean isNeedTriggerWithMobile = false;
        // Returns at the first resource of the requested priority whose ability has a mobile
        // network flag; resources of other priorities in the merged list are skipped.
        for (int i = 0; i < respList.size(); i++) {
            ResourceInfo2 resourceInfo = respList.get(i);
            if (resourceInfo.getPriority().equals(priority)) {
                // network flags 2 and 6 mark a trigger with mobile network
                int networkFlag = PluginRequestManager.getInstance()
                        .getPluginNetworkFlag(resourceInfo.getAbilityId()).first;
                boolean isMobileNetwork = networkFlag == 2 || networkFlag == 6;
                if (isMobileNetwork) {
                    isNeedTriggerWithMobile = true;
                }
                if (isNeedTriggerWithMobile) {
                    HiAILog.i(TAG, priority + " isNeedTriggerWithMobile:" + isNeedTriggerWithMobile + ",abilityId="
                            + resourceInfo.getAbilityId() + ",resId=" + resourceInfo.getResourceId());
                    return isNeedTriggerWithMobile;
                }
            }
        }
        return isNeedTriggerWithMobile;
    }

    /**
     * Checks whether the resource is listed in any of the need-install maps.
     *
     * @param resourceName resourceName
     */
    public static boolean isNeedInstall(String resourceName) {
        // Files are checked in a fixed order (all, CA, checklist), and the first file that lists
        // the name ends the search, so the later files are not read.
        if (resourceName == null) {
            return false;
        }
        Map<String, String> allNeedDownMap = readNeedInstallMap(ALL_INSTALL_FILENAME);
        if (allNeedDownMap != null && allNeedDownMap.containsKey(resourceName)) {
            return true;
        }
        Map<String, String> caNeedDownMap = readNeedInstallMap(CA_NEED_INSTALL_FILENAME);
        if (caNeedDownMap != null && caNeedDownMap.containsKey(resourceName)) {
            return true;
        }
        Map<String, String> checklistNeedDownMap = readNeedInstallMap(TMP_SLEFPKG_NEEDINSTALL_FILENAME);
        if (checklistNeedDownMap != null && checklistNeedDownMap.containsKey(resourceName)) {
            return true;
        }
        return false;
    }

    public static String readFile(String fileName) {
        // Starts as an empty string, so any IOException, including a missing file, returns it;
        // data read before an error is dropped because content is set only after the loop.
        String content = "";
        ByteArrayOutputStream os = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(fileName));
            os = new ByteArrayOutputStream();
            // Reads in chunks of up to 256 KiB until read returns -1, so files larger than one
            // buffer are still read in full.
            byte[] buffer = new byte[MAX_BUFFER_LENGTH];
            int len = is.read(buffer);
            while (len != -1) {
                os.write(buffer, 0, len);
                len = is.read(buffer);
            }
            byte[] data = os.toByteArray();
            content = new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HiAILog.e(TAG, "read data from file failed ");
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return content;
    }

    public static synchronized Map<String, String> readNeedInstallMap(String installName) {
        String filePath = AppContextHolder.getAppContext().getFilesDir() + File.separator + installName;
        String needInstallStr = readFile(filePath);
        Gson gson = GsonUtil.getGson();
        Map<String, String> needInstallMap = null;
        try {
            // Gson returns null for empty input, so a missing or empty file gives null, while
            // malformed JSON gives an empty map; callers must check for null.
            needInstallMap = gson.fromJson(needInstallStr, Map.class);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "readNeedInstallMap parse json JsonSyntaxException ");
            return new HashMap<>();
        }
        return needInstallMap;
    }

    public static synchronized boolean removeNeedInstall(String resourceName) {
        if (resourceName == null) {
            return false;
        }
        // "-1" is rejected like null and is never looked up in the files.
        if ("-1".equals(resourceName)) {
            return false;
        }
        boolean isRemoved = false;
        // All three files are checked, not just the first that matches, so a name listed in
        // several files is removed from each; every changed file is rewritten in full.
        Map<String, String> allNeedInstallMap = readNeedInstallMap(ALL_INSTALL_FILENAME);
        if (allNeedInstallMap != null && allNeedInstallMap.containsKey(resourceName)) {
            allNeedInstallMap.remove(resourceName);
            writeNeedInstallMap(allNeedInstallMap, ALL_INSTALL_FILENAME);
            isRemoved = true;
        }
        Map<String, String> caNeedInstallMap = readNeedInstallMap(CA_NEED_INSTALL_FILENAME);
        if (caNeedInstallMap != null && caNeedInstallMap.containsKey(resourceName)) {
            caNeedInstallMap.remove(resourceName);
            writeNeedInstallMap(caNeedInstallMap, CA_NEED_INSTALL_FILENAME);
            isRemoved = true;
        }
        Map<String, String> checkListNeedInstallMap = readNeedInstallMap(TMP_SLEFPKG_NEEDINSTALL_FILENAME);
        if (checkListNeedInstallMap != null && checkListNeedInstallMap.containsKey(resourceName)) {
            checkListNeedInstallMap.remove(resourceName);
            writeNeedInstallMap(checkListNeedInstallMap, TMP_SLEFPKG_NEEDINSTALL_FILENAME);
            isRemoved = true;
        }
        return isRemoved;
    }

    public static void reportSilentUpdate(LinkedHashMap<String, String> reportDataMap) {
        Map<String, String> map = new HashMap<>();
        // Fills the caller's map in place, so the caller sees these added keys afterwards.
        reportDataMap.put("district", String.valueOf(RegionUtil.isAvailable()));
        reportDataMap.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        reportDataMap.put("romVersion", DeviceUtil2.getDisplayId());
        reportDataMap.put("productName", SystemPropertiesUtil.getDeviceModel());
        reportDataMap.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        reportDataMap.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        // map stays empty, so these four fields are all sent as "{}".
        reportDataMap.put("resultCode", map.toString());
        reportDataMap.put("errorDetails", map.toString());
        reportDataMap.put("pluginSources", map.toString());
        reportDataMap.put("networkType", map.toString());
        HiAILog.i(TAG, "silentUpdateReport eventId=6010," + reportDataMap.toString());
        // Added after the log line, so the udid is reported but never logged.
        reportDataMap.put("udid", UdidUtil.getUdid());
        final DOriginInfo info = new DOriginInfo(reportDataMap);
        ReportCoreManager.getInstance().onOriginDataReport("6010", info);
    }

    public static void writeFile(String fileName, String data) {
        FileOutputStream fs = null;
        try {
            File file = new File(fileName);
            // A FileOutputStream opened this way truncates the file, so it is replaced rather than
            // appended to.
            fs = new FileOutputStream(file);
            fs.write(data.getBytes(StandardCharsets.UTF_8));
            fs.close();
        } catch (IOException e) {
            HiAILog.e(TAG, "write data to file failed ");
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                HiAILog.e(TAG, "write data to file failed ");
            }
        }
    }

    public static synchronized void writeNeedInstallMap(Map<String, String> needDownMap, String installName) {
        // A null map leaves the file untouched; an empty map writes "{}", which reads back as an
        // empty map.
        if (needDownMap == null) {
            return;
        }

        Gson gson = GsonUtil.getGson();

        try {
            String needDownJson = gson.toJson(needDownMap);
            HiAILog.d(TAG, "writeNeedInstallMap needDownJson=" + needDownMap);
            String filePath = AppContextHolder.getAppContext().getFilesDir() + File.separator + installName;
            // 然后将数据写入本地
            writeFile(filePath, needDownJson);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "writeNeedInstallMap parse json JsonSyntaxException ");
        }
    }

    public static String getPriorityLevel(int eventId) {
        String priorityLevel = "low";
        // Case trace: 21, 22, 117 and 118 give "high"; 18, 19, 115 and 116 give "medium"; 23 and
        // any other id stay "low".
        switch (eventId) {
            case 21:
            case 22:
                priorityLevel = "high";
                break;
            case 18:
            case 19:
                priorityLevel = "medium";
                break;
            case 115:
            case 116:
                priorityLevel = "medium";
                break;
            case 117:
            case 118:
                priorityLevel = "high";
                break;
            case 23:
                break;
            default:
                priorityLevel = "low";
                break;
        }
        return priorityLevel;
    }
}
