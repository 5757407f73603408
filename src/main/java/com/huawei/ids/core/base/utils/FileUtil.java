/*
 * Static helpers for local files: verifying a file against an expected checksum, checking that a
 * child path stays inside a parent directory, deleting files or directory trees, stripping
 * extensions, splitting paths, reading UTF-8 text and finding the first file in a directory with a
 * given extension. The methods are independent and share only the log tag, the constants and a
 * separator regex fixed once at class load. getSpecifiedExtensionFile is the only caller of the
 * private checkFileExtension. Most methods report bad input by logging and returning false,
 * returning early or returning an empty Optional rather than throwing.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The basic file operation and json file content acquisition
 *
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Matches the last dot and the non-dot characters after it up to the end, so replacing it with
     * "" turns "a.b.json" into "a.b", leaves "readme" unchanged and turns ".bashrc" into "".
     */
    private static final String FILE_NAME_REG_EXPRESSION = "[.][^.]+$";

    /**
     * Passed to String.split, which treats it as a regular expression; the static block below
     * doubles it on Windows.
     */
    private static String fileSeparatorRegex = File.separator;

    /**
     * Initial capacity, in characters, of the builder in getJsonFileContent; larger files still
     * fit because the builder grows as needed.
     */
    private static final int EXPECTED_BUFFER_DATA = 3096;

    static {
        // On Windows the separator is a single backslash, which is an incomplete escape as a
        // regex; doubling it makes split match one literal backslash.
        if (System.getProperty("os.name").startsWith("Windows")) {
            fileSeparatorRegex = fileSeparatorRegex + fileSeparatorRegex;
        }
    }

    private FileUtil() {
    }

    /**
     * The file verify dstFile
     *
     * @param dstFile file that need to encrypt
     * @param checkSum expected checksum of the file
     * @param mode encrypt mode
     * @return  result of verify
     */
    public static boolean checkFile(String dstFile, String checkSum,
            EncryptAndDecryptCalculator.EncryptMode mode) {
        if (dstFile == null || checkSum == null) {
            Logger.error(TAG, "input parameters are empty");
            return false;
        }
        // The comparison ignores case, so a checksum given in upper case matches one produced in
        // lower case; an empty result from encryptFile counts as a failed check.
        Optional<String> checkFile = EncryptAndDecryptCalculator
                .encryptFile(dstFile, mode);
        if (checkFile.isPresent() && checkFile.get().equalsIgnoreCase(checkSum)) {
            Logger.debug(TAG, "file verify dstFile success");
            return true;
        }
        Logger.info(TAG, "file verify failed");
        return false;
    }

    private static boolean checkFileExtension(String fileName, String specificExtension) {
        if (StringUtils.isBlank(fileName)) {
            Logger.error(TAG, "fileName is null or empty");
            return false;
        }
        if (StringUtils.isBlank(specificExtension)) {
            Logger.error(TAG, "specificExtension is null or empty");
            return false;
        }
        // The name is split on literal dots and the text after the last dot is compared, e.g.
        // "data.v2.json" is compared on "json". A name with no dot fails.
        String[] str = fileName.split("\\.");
        if (str.length < 2) {
            Logger.error(TAG, "str.length is illegal");
            return false;
        }
        return str[str.length - 1].equalsIgnoreCase(specificExtension);
    }

    /**
     * Verifying the legitimacy of the directory
     *
     * @param parentDir parent directory
     * @param childFile file name
     * @return check result
     */
    public static boolean checkFilePathValid(String parentDir, String childFile) {
        try {
            if (parentDir == null || childFile == null) {
                Logger.error(TAG, "input parameters are empty");
                return false;
            }
            File child = new File(parentDir, childFile);
            // Canonical paths resolve ".", ".." and symbolic links, so "../etc/x" under
            // "/data/app" is judged by where it really points.
            String parentPath = new File(parentDir).getCanonicalPath();
            String childPath = child.getCanonicalPath();
            // Appending the separator before the prefix test stops a sibling such as "/data/appx"
            // from passing as inside "/data/app"; the child equal to the parent itself is
            // accepted.
            return childPath.equals(parentPath) || childPath.startsWith(
                    parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator);
        } catch (IOException exception) {
            Logger.error(TAG, "checkFilePathValid occur IOException");
            return false;
        }
    }

    /**
     * delete file
     *
     * @param filearg file path parameter
     */
    public static void deleteFile(String filearg) {
        if (StringUtils.isBlank(filearg)) {
            Logger.info(TAG, "parameter is invalid");
            return;
        }
        File file = new File(filearg);
        if (!file.exists()) {
            Logger.info(TAG, "file not exist");
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                Logger.info(TAG, "files is null");
                return;
            }

            // Subdirectories are emptied by recursion and plain files deleted directly; a failed
            // delete is only logged, and the loop goes on to the next entry.
            for (File infile : files) {
                if (infile.isDirectory()) {
                    deleteFile(infile.getPath());
                } else {
                    if (!infile.delete()) {
                        Logger.info(TAG, "infile delete error");
                    }
                }
            }
            // The directory is removed only after its entries, because File.delete fails on a
            // non-empty directory.
            if (!file.delete()) {
                Logger.info(TAG, "directory delete error");
            }
        } else {
            if (!file.delete()) {
                Logger.info(TAG, "file delete error");
            }
        }
    }

    /**
     * Get file name
     *
     * @param file Instances of file
     * @return file name
     */
    public static Optional<String> getFileName(File file) {
        Logger.info(TAG, "FileUtil getFileName called");
        if (file == null) {
            Logger.error(TAG, "file is null");
            return Optional.empty();
        }
        String fileName = file.getName();
        if (StringUtils.isBlank(fileName)) {
            Logger.error(TAG, "file.getName() is null");
            return Optional.empty();
        }
        // Only the file name part is stripped, so a File for "/x/y/report.final.txt" yields
        // "report.final".
        fileName = fileName.replaceAll(FILE_NAME_REG_EXPRESSION, "");
        return Optional.of(fileName);
    }

    /**
     * Get filename by url
     *
     * @param filePathStr file path
     * @return file name
     */
    public static Optional<String> getFileNameByUrl(String filePathStr) {
        Logger.info(TAG, "FileUtil getFileNameByUrl called");
        // For "a/b/c.txt" this gives ["a", "b", "c.txt"] and returns "c.txt"; split drops trailing
        // empty strings, so "a/b/" returns "b".
        String[] fileName = filePathStr.split(fileSeparatorRegex);
        // The array is empty only when the input consists entirely of separators, such as "/" or
        // "///"; an empty input gives one empty element instead.
        if (fileName.length == 0) {
            Logger.error(TAG, "getFileNameByUrl filePathStr is empty");
            return Optional.empty();
        }
        return Optional.of(fileName[fileName.length - 1]);
    }

    /**
     * Get json file content
     *
     * @param jsonFile json file
     * @return file content
     */
    public static Optional<String> getJsonFileContent(File jsonFile) {
        Logger.info(TAG, "FileUtil getJsonFileContent called");
        if (jsonFile == null) {
            Logger.error(TAG, "jsonFile is null");
            return Optional.empty();
        }
        StringBuilder stringBuffer = new StringBuilder(EXPECTED_BUFFER_DATA);
        // The three readers are closed in reverse order by try-with-resources, even when reading
        // fails.
        try (FileInputStream fileStream = new FileInputStream(jsonFile);
                InputStreamReader inputStream = new InputStreamReader(fileStream, StandardCharsets.UTF_8);
                BufferedReader bufferReader = new BufferedReader(inputStream)) {
            String str;
            while ((str = bufferReader.readLine()) != null) {
                // Lines are joined without line breaks.
                stringBuffer.append(str);
            }
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.error(TAG, "read Json failed:FileNotFoundException");
        } catch (IOException ioException) {
            Logger.error(TAG, "read Json failed:IOException");
        }
        // On a read error the failure is logged and whatever text was gathered so far is returned,
        // which may be "", so callers cannot tell a failure from an empty file.
        return Optional.of(stringBuffer.toString());
    }

    /**
     * Get specified extension file
     *
     * @param path file path
     * @param specifiedExtension specific suffix
     * @return Full path of the first file matching the specified suffix
     */
    public static Optional<String> getSpecifiedExtensionFile(String path, String specifiedExtension) {
        Logger.info(TAG, "FileUtil getSpecifiedExtensionFile called");
        if (StringUtils.isBlank(path)) {
            Logger.error(TAG, "filePath is null");
            return Optional.empty();
        }
        if (StringUtils.isBlank(specifiedExtension)) {
            Logger.error(TAG, "specifiedExtension is null");
            return Optional.empty();
        }
        File file = new File(path);
        // File.list gives names only, in no guaranteed order, so "first match" depends on that
        // order.
        String[] fileList = file.list();
        if (fileList == null || fileList.length <= 0) {
            Logger.error(TAG, "fileList is null or length<=0");
            return Optional.empty();
        }
        for (String element : fileList) {
            // The full path is plain concatenation, so path "/data/" with "a.json" gives
            // "/data/a.json".
            String currentFile = path + element;
            if (new File(currentFile).isDirectory()) {
                continue;
            }
            if (checkFileExtension(element, specifiedExtension)) {
                return Optional.of(currentFile);
            }
        }
        return Optional.empty();
    }
}
