/*
 * Extracts a zip file into a destination directory with limits against path traversal and
 * oversized archives. unZipFile streams the entries through ZipInputStream and checks each name
 * with sanitizeFileName, so its canonical path stays inside the target directory. It then creates
 * a directory or file for the entry and passes each file entry to writeFile, which copies that
 * entry's bytes in 512-byte chunks under a per-entry size cap. A failed check or I/O error stops
 * extraction and returns false, and files already written stay on disk.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.intelligence.utils.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip包解压工具类
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * The value read returns once the current entry is exhausted.
     */
    private static final int END_OF_FILE = -1;

    /**
     * Used both as the copy array length and as the BufferedOutputStream's internal buffer size.
     */
    private static final int BYTE_BUFFER = 512;

    /**
     * Per-entry limit of 104,857,600 bytes (100 MiB), counted in writeFile; exceeding it aborts
     * the whole extraction.
     */
    private static final int MAX_BYTE_SIZE = 100 * 1024 * 1024;

    /**
     * Counts regular file entries only, not directories. The check runs after writing, so the
     * 1025th file is written before unZipFile returns false.
     */
    private static final int MAX_UNZIP_ENTRIES = 1024;

    private ZipUtil() {
    }

    // 防止路径穿越：解析后的路径必须位于目标目录内
    private static Optional<String> sanitizeFileName(String name, String dst) {
        // Both paths are canonicalized, so ".." segments and symlinks are resolved before
        // comparison. A canonicalization IOException rejects the entry.
        File destinationFile = new File(dst, name);
        String destinationFileCanonicalPath;
        try {
            destinationFileCanonicalPath = destinationFile.getCanonicalPath();
        } catch (IOException e) {
            return Optional.empty();
        }
        final String destDirCanonicalPath;
        try {
            destDirCanonicalPath = new File(dst).getCanonicalPath();
        } catch (IOException e) {
            return Optional.empty();
        }
        // The separator-terminated prefix stops a sibling such as /data/out2 from matching
        // /data/out. With dst /data/out and name ../x, the result is /data/x, which fails both
        // tests, so the result is empty.
        String destDirPrefix = destDirCanonicalPath.endsWith(File.separator)
            ? destDirCanonicalPath : destDirCanonicalPath + File.separator;
        // The equals case admits an entry that resolves to the destination directory itself, such
        // as "./".
        if (destinationFileCanonicalPath.equals(destDirCanonicalPath)
            || destinationFileCanonicalPath.startsWith(destDirPrefix)) {
            return Optional.of(destinationFileCanonicalPath);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Zip压缩包解压
     *
     * @param zipFile zipFile
     * @param dstPath  解压到指定目录
     * @return 是否解压成功
     */
    public static boolean unZipFile(String zipFile, String dstPath) {
        Logger.info(TAG, "ZipUtil unZipFile called");
        // A null or empty path fails before anything on disk is touched.
        if (StringUtil.isEmpty(zipFile) || StringUtil.isEmpty(dstPath)) {
            return false;
        }
        // The exists check comes first because mkdirs returns false for a directory that already
        // exists.
        File pathFile = new File(dstPath);
        // 递归创建文件夹
        if (!pathFile.exists() && !pathFile.mkdirs()) {
            return false;
        }
        // try-with-resources closes both streams on every exit, including the early false returns
        // inside the loop.
        try (FileInputStream inputStream = new FileInputStream(zipFile);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry zipEntry;
            int unzipEntries = 0;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // The check runs before any file or directory is created, so a rejected entry
                // aborts without writing outside dstPath.
                Optional<String> sanitizeFileName = sanitizeFileName(zipEntry.getName(), dstPath);
                if (!sanitizeFileName.isPresent()) {
                    return false;
                }
                String strFileName = sanitizeFileName.get();
                // Uses the canonical path returned by the check, not the raw entry name.
                File unzipFile = new File(strFileName);
                if (zipEntry.isDirectory()) {
                    if (!unzipFile.exists() && !unzipFile.mkdirs()) {
                        Logger.info(TAG, "unzip mkdir is failed");
                        return false;
                    }
                } else {
                    // An existing file is not an error; writeFile's FileOutputStream truncates and
                    // overwrites it.
                    if (!unzipFile.exists() && !unzipFile.createNewFile()) {
                        Logger.info(TAG, "unzip create file is failed");
                        return false;
                    }
                    // writeFile reads from the same ZipInputStream positioned at this entry. After
                    // it hits the entry's end, the next getNextEntry call moves on to the
                    // following entry.
                    if (!writeFile(unzipFile, zipInputStream)) {
                        return false;
                    }
                    unzipEntries++;
                    if (unzipEntries > MAX_UNZIP_ENTRIES) {
                        return false;
                    }
                }
            }
        } catch (IOException ioException) {
            return false;
        }
        return true;
    }

    /**
     * Copies the remaining bytes of the current entry into unzipFile. It returns false on an I/O
     * error or when the entry exceeds MAX_BYTE_SIZE.
     */
    private static boolean writeFile(File unzipFile, ZipInputStream zipInputStream) {
        try (FileOutputStream outputStream = new FileOutputStream(unzipFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream,
                BYTE_BUFFER)) {
            byte[] bytes = new byte[BYTE_BUFFER];
            int read;
            // An int is enough because the loop stops as soon as the total passes MAX_BYTE_SIZE,
            // far below Integer.MAX_VALUE.
            int writeFileTotalSize = 0;
            while ((read = zipInputStream.read(bytes, 0, BYTE_BUFFER)) != END_OF_FILE) {
                writeFileTotalSize += read;
                // The check precedes the write, so at most MAX_BYTE_SIZE bytes reach the file; the
                // partial file is left in place.
                if (writeFileTotalSize > MAX_BYTE_SIZE) {
                    return false;
                }
                bufferedOutputStream.write(bytes, 0, read);
            }
            bufferedOutputStream.flush();
        } catch (IOException ioException) {
            return false;
        }
        return true;
    }
}
