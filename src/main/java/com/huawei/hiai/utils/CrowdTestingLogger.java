/*
 * Provides logging wrappers that forward to HiAILog, plus a routine that captures logcat output
 * into timestamped files under files/Log in the app's private directory. startLogging posts its
 * work to one background handler thread, created lazily, so directory setup, cleanup and process
 * start run in sequence off the caller's thread. It does not start a second capture while the
 * previously started logcat process is alive. Before each new file is created, checkLogSize
 * deletes files older than seven days, oldest first. It then deletes the oldest remaining files
 * until the total size is under 50 MB.
 */
package com.huawei.hiai.utils;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@Keep
public class CrowdTestingLogger {
    private static final int EXPIRED_DAYS = 7;
    /**
     * 52428800 bytes is 50 × 1024 × 1024, i.e. 50 MiB.
     */
    private static final long MAX_TOTAL_LOG_SIZE = 52428800;
    private static final String TAG = "CrowdTestingLogger";
    /**
     * Handle of the logcat process from the latest successful start; startLogging reads it to
     * avoid running two captures at once.
     */
    private static Process sProcess;

    /**
     * Holder idiom: HANDLER is created when getHandler first touches this class. The background
     * thread therefore starts only when logging is first requested, and class initialization makes
     * sure it is created once.
     */
    private static class HandlerHolder {
        private static final Handler HANDLER = createHandler();

        private static Handler createHandler() {
            HandlerThread handlerThread = new HandlerThread(CrowdTestingLogger.TAG);
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }
    }

    private CrowdTestingLogger() {
    }

    public static boolean isCrowdTestingVersion() {
        return false;
    }

    public static void info(String tag, String log) {
        HiAILog.i(tag, log);
    }

    public static void error(String tag, String log) {
        HiAILog.e(tag, log);
    }

    public static void debug(String tag, String log) {
        HiAILog.d(tag, log);
    }

    public static void warn(String tag, String log) {
        HiAILog.w(tag, log);
    }

    public static void startLogging() {
        getHandler().post(() -> {
            Process process = sProcess;
            // Runs on the handler thread. Posted starts run one after another, so only one of them
            // sees a dead or absent process and launches logcat.
            if (process != null && process.isAlive()) {
                HiAILog.e(TAG, "startLogging process is alive");
                return;
            }
            try {
                File filesDir = AppContextHolder.getAppContext().getFilesDir();
                if (filesDir == null) {
                    HiAILog.e(TAG, "startLogging files dir is null");
                    return;
                }
                File betaLogDir = new File(filesDir, "Log");
                HiAILog.d(TAG, "startLogging betaLogDir:" + betaLogDir);
                // exists() is checked first because mkdirs() returns false for a directory that is
                // already there, which would otherwise read as a failure.
                if (!betaLogDir.exists() && !betaLogDir.mkdirs()) {
                    HiAILog.e(TAG, "startLogging create BetaLog dir failed");
                    return;
                }
                // Cleanup runs before the new file is created, so the file about to receive output
                // is never counted or deleted.
                checkLogSize(betaLogDir);
                // Locale.US keeps the timestamp digits ASCII on any device. Names are unique per
                // second; a second start within the same second reuses the existing file.
                String fileName = "HwHiAIEngine_" + new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss", Locale.US).format(new Date()) + ".log";
                File logFile = new File(betaLogDir, fileName);
                if (!logFile.exists() && !logFile.createNewFile()) {
                    HiAILog.e(TAG, "startLogging create new file failed");
                    return;
                }
                // Dump logcat output into the new log file
                String command = "logcat -v threadtime -f " + logFile.getCanonicalPath();
                // logcat -f writes to the file from the separate process, so this thread returns
                // at once while capture continues.
                sProcess = Runtime.getRuntime().exec(command);
                HiAILog.i(TAG, "CrowdTestingLogger started");
            } catch (IOException e) {
                HiAILog.e(TAG, "startLogging IOException");
            }
        });
    }

    private static void checkLogSize(File betaLogDir) {
        File[] files = betaLogDir.listFiles();
        if (files == null || files.length == 0) {
            HiAILog.e(TAG, "checkLogSize files size is 0, no need check size");
            return;
        }
        HiAILog.d(TAG, "checkLogSize files.length " + files.length);
        try {
            // Oldest files first
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            // The two deletion passes share this list. Files removed by the age pass are dropped
            // from it, so the size pass neither counts them nor tries to delete them again.
            List<File> fileList = (List) Arrays.stream(files).collect(Collectors.toList());
            deleteExpiredLog(fileList);
            deleteLogForSizeLimit(fileList);
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "checkLogSize IllegalArgumentException");
        }
    }

    private static void deleteExpiredLog(List<File> fileList) {
        HiAILog.i(TAG, "deleteExpiredLog start");
        Calendar currentDate = Calendar.getInstance();
        // Field 5 is Calendar.DAY_OF_MONTH. The calendar is lenient by default, so subtracting 7
        // from day 3 rolls back into the previous month instead of failing.
        currentDate.set(5, currentDate.get(5) - 7);
        long expiredTime = currentDate.getTimeInMillis();
        Iterator<File> fileIterator = fileList.iterator();
        while (fileIterator.hasNext()) {
            File logFile = fileIterator.next();
            if (!logFile.isDirectory()) {
                // The list is sorted oldest first, so the first file newer than the cutoff ends
                // the pass. A file whose delete fails stays in the list and still counts toward
                // the size limit.
                if (logFile.lastModified() <= expiredTime) {
                    if (logFile.delete()) {
                        fileIterator.remove();
                    }
                } else {
                    return;
                }
            }
        }
    }

    private static void deleteLogForSizeLimit(List<File> fileList) {
        if (getCurrentFolderSize(fileList) < MAX_TOTAL_LOG_SIZE) {
            HiAILog.i(TAG, "deleteLogForSizeLimit size valid, no need delete");
        }
        Iterator<File> fileIterator = fileList.iterator();
        while (fileIterator.hasNext()) {
            File logFile = fileIterator.next();
            if (!logFile.isDirectory()) {
                // The total is recomputed before each deletion. For example, files of 30, 20 and
                // 10 MB, oldest first, sum to 60 MB; only the 30 MB file is deleted, after which
                // the 30 MB total is under the limit.
                if (getCurrentFolderSize(fileList) < MAX_TOTAL_LOG_SIZE) {
                    return;
                }
                if (logFile.delete()) {
                    fileIterator.remove();
                }
            }
        }
    }

    /**
     * Adds up the lengths of non-directory entries only; subdirectories contribute nothing,
     * whatever they contain.
     */
    private static long getCurrentFolderSize(List<File> fileList) {
        long size = 0;
        Iterator<File> it = fileList.iterator();
        while (it.hasNext()) {
            File file = it.next();
            if (!file.isDirectory()) {
                size += file.length();
            } else {
                HiAILog.i(TAG, "getCurrentFolderSize isDirectory");
            }
        }
        HiAILog.i(TAG, "getCurrentFolderSize size " + size);
        return size;
    }

    private static Handler getHandler() {
        return HandlerHolder.HANDLER;
    }
}
