/*
 * Extracts every entry of a zip archive into a target folder and returns true only if the whole
 * archive was processed. unZipFile reads the ZipInputStream one entry at a time. It passes each
 * name through resolveSafePath to get a canonical path under the folder, then creates the
 * directory or file. File entries go to writeStreamToFile, which copies bytes from the same stream
 * that getNextEntry then advances. A rejected path, failed creation, oversized entry or too many
 * files stops the loop with false, and files written so far stay in place.
 */
package com.huawei.hiai.utils;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZipUtil
 */
public class ZipUtil2 {
    private static final String TAG = "t0";

    // Resolves the entry below baseDir; empty if it would end up outside of it.
    private static Optional<String> resolveSafePath(String entryName, String baseDir) {
        File newFile = new File(baseDir, entryName);
        try {
            String destFilePath = newFile.getCanonicalPath();
            String basePath = new File(baseDir).getCanonicalPath();
            // Adding the separator stops a sibling such as /data/outside from passing the prefix
            // test for the base /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The base itself is accepted; with base /data/out, the entry "../x" becomes /data/x,
            // which fails both tests and yields empty.
            if (!destFilePath.equals(basePath) && !destFilePath.startsWith(basePrefix)) {
                return Optional.empty();
            }
            HiAILog.d(TAG, "file is valid");
            return Optional.of(destFilePath);
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

    /**
     * zip file unzip
     *
     * @param zipFilePath zipFilePath
     * @param unzipFileFolder unzipFileFolder
     * @param fileLevel fileLevel
     * @return whether is unzip success
     */
    public static boolean unZipFile(String zipFilePath, String unzipFileFolder, String fileLevel) {
        HiAILog.i(TAG, "ZipUtil unZipFile called");
        boolean res = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(unzipFileFolder)) {
            return res;
        }
        File unzipFile = new File(unzipFileFolder);
        // An existing folder is used as it is; mkdirs is only tried when the folder is missing.
        if (!unzipFile.exists() && !unzipFile.mkdirs()) {
            return res;
        }
        int fileNumbersToUnZip = 0;
        try {
            try (FileInputStream fis = new FileInputStream(zipFilePath);
                 ZipInputStream zipInputStream = new ZipInputStream(fis)) {
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    Optional<String> zipEntryName = resolveSafePath(zipEntry.getName(), unzipFileFolder);
                    if (!zipEntryName.isPresent()) {
                        return res;
                    }
                    File newFile = new File(zipEntryName.get());
                    if (zipEntry.isDirectory()) {
                        if (!newFile.exists() && !newFile.mkdirs()) {
                            HiAILog.i(TAG, "unzip mkdir is failed");
                            return res;
                        }
                    } else {
                        if (!newFile.exists() && !newFile.createNewFile()) {
                            HiAILog.i(TAG, "unzip create file is failed");
                            return res;
                        }
                        // put file to the localPath
                        if (!writeStreamToFile(newFile, zipInputStream)) {
                            return res;
                        }
                        fileNumbersToUnZip++;
                        // Only file entries are counted, and the check runs after writing, so the
                        // 1025th file is written before false is returned.
                        if (fileNumbersToUnZip > 1024) {
                            return res;
                        }
                    }
                    // Runs for directories and files alike, after each one is created.
                    if (fileLevel != null && fileLevel.contains("Incidental")) {
                        FileUtil2.setPosixPermissions(newFile.getPath());
                    }
                }
                // Reached only when getNextEntry returns null, so every entry has passed every
                // check.
                res = true;
            }
        } catch (IOException e) {
            HiAILog.e(TAG, "unZipFile file error");
        }
        return res;
    }

    /**
     * Returns false on any I/O error or when a single entry goes over the size cap; the cap
     * applies to each entry, not to the whole archive.
     */
    private static boolean writeStreamToFile(File newFile, ZipInputStream zipInputStream) {
        final int bufferSize = 512;
        final int decompressSize = 100 * 1024 * 1024;
        int unzipIndex = 0;
        try (
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize)) {
            byte[] buffer = new byte[512];
            int len = 0;
            // read returns -1 at the end of the current entry, not the archive, so the stream is
            // left ready for the next getNextEntry.
            while ((len = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
                unzipIndex += len;
                // The cap is 100 MiB, or 104857600 bytes, which fits in an int. It is checked
                // before writing, so the chunk that crosses it is never written.
                if (unzipIndex > decompressSize) {
                    return false;
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
