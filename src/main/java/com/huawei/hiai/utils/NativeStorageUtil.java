/*
 * Handles file and storage work for the app. It reads and writes private files through
 * AppContextHolder's application context, with saveVersionInfo writing a CheckData object as Gson
 * JSON and readFileToString reading a file back as UTF-8 text. It also sizes files and partitions
 * through StatFs and checks whether a package is enabled. isLowStorage ties the size helpers
 * together: it compares the space free on external storage with a threshold derived from the data
 * partition's total size.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.huawei.hiai.plugincheck.CheckData;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具类
 */
public class NativeStorageUtil {
    private static final String TAG = "CheckUtil";

    /**
     * 无法获取Data分区路径时的默认大小（1GB）
     */
    private static final long DEFAULT_ROM_SIZE = 1073741824L;

    /**
     * 最小存储空间检测值（1GB）
     */
    private static final long LOW_STORAGE = 1073741824L;

    /**
     * 读取应用私有文件内容
     *
     * @param intentString 插件文件名
     * @return 文件内容字符串，读取失败时返回空字符串
     */
    public static String readFileToString(String intentString) {
        String result = "";
        // The buffer is sized from the stream's available() count and filled by a single read. On
        // any IOException, an empty string is returned.
        try(InputStream input = AppContextHolder.getAppContext().openFileInput(intentString)) {
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HiAILog.e(TAG, "getPluginInfoFromJsonString filed");
        }
        return result;
    }

    /**
     * 获取手机Data分区大小
     *
     * @return 手机Data分区大小
     */
    public static long getDataPartitionSize() {
        // 获取Data分区路径
        String path = Environment.getDataDirectory().getPath();
        // An empty path falls back to a fixed 1 GiB (1073741824 bytes).
        if (path == null || path.isEmpty()) {
            HiAILog.e(TAG, "get size no path");
            return DEFAULT_ROM_SIZE;
        }
        StatFs statFs = new StatFs(path);
        // 获取Data分区中数据块的个数
        long blockCount = statFs.getBlockCount();
        // 获取Data分区中数据块的大小
        long blockSize = statFs.getBlockSize();
        // This is the total size, not the free space. For example, 30,000,000 blocks of 4096 bytes
        // gives 122,880,000,000 bytes.
        return blockCount * blockSize;
    }

    /**
     * 获取文件大小
     *
     * @param channelId 文件路径
     * @return 文件大小
     */
    public static long getFileSize(String channelId) {
        long fileSize = 0;
        File file = new File(channelId);
        try {
            if (file.exists()) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    // The size is taken from available() on a freshly opened stream. A missing
                    // file leaves the size at 0.
                    fileSize = inputStream.available();
                }
            } else {
                HiAILog.e(TAG, "getPluginSize error plugin not find");
            }
        } catch (FileNotFoundException exception) {
            HiAILog.e(TAG, "getPluginSize FileNotFoundException");
        } catch (IOException e) {
            HiAILog.e(TAG, "getPluginSize IOException");
        }
        return fileSize;
    }

    /**
     * 获取外部存储路径
     *
     * @return 外部存储路径
     */
    public static String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, the path is an empty string;
        // getAvailableStorageSize turns that into 0 free bytes.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return "";
    }

    /**
     * 获取路径可用大小
     *
     * @param path 路径
     * @return 可用大小
     */
    public static String formatAvailableSize(String path) {
        if (path == null || path.isEmpty()) {
            HiAILog.e(TAG, "get size no path");
            return "";
        }
        StatFs statFs = new StatFs(path);
        // 可用数据块的个数
        long availableBlocks = statFs.getAvailableBlocks();
        // 数据块的大小
        long blockSize = statFs.getBlockSize();
        // Free bytes are formatted as locale-aware text by the platform Formatter, using the
        // application context.
        return Formatter.formatFileSize(AppContextHolder.getAppContext(), availableBlocks * blockSize);
    }

    /**
     * 获取当前存储设备可用空间大小
     *
     * @return 当前存储设备可用空间大小
     */
    public static long getAvailableStorageSize() {
        String path = getExternalStoragePath();
        if (path.isEmpty()) {
            HiAILog.e(TAG, "get size no path");
            return 0;
        }
        StatFs statFs = new StatFs(path);
        // 获取可用数据块的个数
        long availableBlocks = statFs.getAvailableBlocks();
        // 获取数据块的大小
        long blockSize = statFs.getBlockSize();
        // Free space is available blocks times block size, for example 1,000,000 × 4096 =
        // 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * 检查存储空间是否不足
     *
     * @return 存储空间状态
     */
    public static boolean isLowStorage() {
        // The threshold is the larger of one tenth of the data partition and 1 GiB. A 128 GiB
        // partition gives about 12.8 GiB, while an 8 GiB partition gives 0.8 GiB, which is raised
        // to 1 GiB.
        long minStorageSize = getDataPartitionSize() / 10;
        // 如果最小要求存储空间大小小于LOW_STORAGE，则检测值按LOW_STORAGE计算
        if (minStorageSize <= LOW_STORAGE) {
            minStorageSize = LOW_STORAGE;
        }
        long currentStorageSize = getAvailableStorageSize();
        HiAILog.d(TAG, "isLowStorage storageSize: " + currentStorageSize + ",lowStorage: " + minStorageSize);
        // Equality counts as low. With external storage unmounted, the free size is 0, so this
        // returns true.
        return currentStorageSize <= minStorageSize;
    }

    /**
     * 通过判断应用的状态，判断应用是否可用
     *
     * @param context     环境对象
     * @param packageName 应用包名
     * @return true：已启用；false：未启用或未安装
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        if (context == null || packageName == null) {
            HiAILog.e(TAG, "startBrowserOrMail: context or packageName is null.");
            return false;
        }
        try {
            // This is the application's enabled flag. An uninstalled package throws
            // NameNotFoundException and leads to false.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException exception) {
            HiAILog.e(TAG, "name not found exception");
        }
        return false;
    }

    /**
     * 插件信息写入Data分区系统文件中
     *
     * @param checkData 插件信息实例
     * @param fileName  文件名称
     */
    public static void saveVersionInfo(CheckData checkData, String fileName) {
        // MODE_PRIVATE replaces any existing content of the file, so each save overwrites the
        // previous JSON.
        try (FileOutputStream output = AppContextHolder.getAppContext()
                .openFileOutput(fileName, Context.MODE_PRIVATE)) {
            output.write(GsonUtil.getGson().toJson(checkData).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            HiAILog.e(TAG, "set new version filed");
        }
    }
}
