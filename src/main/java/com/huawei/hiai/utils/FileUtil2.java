package com.huawei.hiai.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.huawei.hiai.hiaia.crypto.CryptoFacade;
import com.huawei.hiai.hiaia.crypto.CryptoFacade.CryptoMode;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.core.sdk.utils.GsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Static file helpers. Failures are logged and reported through the return value (false, "", an
 * empty list or an empty Optional) rather than thrown, except where a runtime exception escapes
 * from a library call.
 */
public class FileUtil2 {
    private static final String tag = "u";

    /**
     * Delete files
     *
     * @param fileDir File Path
     * @param fileName File Name
     * @return If returns true, delete succeed
     */
    public static boolean deleteFile(File fileDir, String fileName) {
        try {
            File file = new File(fileDir, fileName);
            boolean check = file.delete();
            HiAILog.d(tag, "file is can delete");
            return check;
        } catch (SecurityException e) {
            HiAILog.d(tag, "file is can't delete");
            return false;
        }
    }

    /**
     * This method can check if the file is complete
     *
     * @param filePath The absolute file path
     * @param contentValue The expected check value of the file
     * @param cryptoMode The file crypto mode
     * @return If returns true, the file is complete; if returns false, the file is incomplete or not exist;
     */
    public static boolean verifyFile(String filePath, String contentValue, CryptoMode cryptoMode) {
        if (filePath == null || contentValue == null) {
            HiAILog.e(tag, "input parameters are empty");
            return false;
        }

        Optional<String> fileHash = CryptoFacade.encryptFile(filePath, cryptoMode);
        if (fileHash.isPresent() && fileHash.get().equalsIgnoreCase(contentValue)) {
            HiAILog.d(tag, "file verify dstFile success");
            return true;
        }

        HiAILog.i(tag, "file verify failed");
        return false;
    }

    /**
     * To check the extensions are the same extensions
     *
     * @param fileName The full name With extension
     * @param specificExtension The extension to compare
     * @return Return true if the file extension is one to compare
     */
    public static boolean checkFileExtension(String fileName, String specificExtension) {
        if (TextUtils.isEmpty(fileName)) {
            HiAILog.e(tag, "fileName is null or empty");
            return false;
        }

        if (TextUtils.isEmpty(specificExtension)) {
            HiAILog.e(tag, "specificExtension is null or empty");
            return false;
        }

        // The regex must escape the dot, because an unescaped "." splits on every character.
        // "model.json" gives ["model", "json"], and a name with no dot gives one element, which is
        // rejected below.
        String[] str = fileName.split("\\.");
        if (str.length < 2) {
            HiAILog.e(tag, "str.length is illegal");
            return false;
        }

        return str[str.length - 1].equalsIgnoreCase(specificExtension);
    }

    /**
     * To check a file is in a directory (is a child of the directory)
     *
     * @param basePath The absolute path of the base directory
     * @param fileName The file path, can be absolute or relative
     * @return Return true if the file is in the basePath directory;
     */
    public static boolean isPathWithin(@NonNull String basePath, @NonNull String fileName) {
        if (basePath == null || fileName == null) {
            HiAILog.e(tag, "input parameters are empty");
            return false;
        }

        File curFile = new File(basePath, fileName);
        try {
            String baseCanonical = new File(basePath).getCanonicalPath();
            String curCanonical = curFile.getCanonicalPath();
            return curCanonical.equals(baseCanonical) || curCanonical.startsWith(
                    baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Check the read-write and list files permissions of the file directory
     *
     * @param path The file path
     * @param fileName The file name
     * @return Return true if can read, write and list the file;
     */
    public static boolean checkFilePermission(String path, String fileName) {
        File fileDir = new File(path);
        if (fileDir.isDirectory() && fileDir.exists() && canListFiles(fileDir)) {
            // Writing must come first: the read check below fails on a missing or empty file, and
            // the delete needs the file to exist.
            if (!canWriteFile(fileDir, fileName, "test")) {
                HiAILog.e(tag, "file can't write");
                return false;
            }
            if (!canReadFile(fileDir, fileName)) {
                HiAILog.e(tag, "file can't read");
                return false;
            }
            if (!deleteFile(fileDir, fileName)) {
                HiAILog.e(tag, "file can't delete");
                return false;
            }
            HiAILog.i(tag, "file Permission check success");
            return true;
        }
        HiAILog.e(tag, "file is not exist");
        return false;
    }

    /**
     * return whether the directory file can be read
     *
     * @param fileDir directory of the file to be tested
     * @param fileName name of the file to be tested
     * @return Return true if the file can be read successfully, other return false
     */
    public static boolean canReadFile(File fileDir, String fileName) {
        FileReader reader = null;
        try {
            File file = new File(fileDir, fileName);
            reader = new FileReader(file);
            if (reader.read() != -1) {
                HiAILog.d(tag, "file is can read");
                return true;
            }
            HiAILog.d(tag, "file is can't read");
        } catch (IOException e) {
            HiAILog.d(tag, "file is can't read");
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    HiAILog.d(tag, "file close error");
                }
            }
        }
        return false;
    }

    /**
     * return whether the directory file can be write
     *
     * @param fileDir directory of the file to be tested
     * @param fileName name of the file to be tested
     * @param writeContent content written to the file
     * @return Return true if the file can be writed successfully, other return false
     */
    public static boolean canWriteFile(File fileDir, String fileName, String writeContent) {
        FileWriter writer = null;
        try {
            File file = new File(fileDir, fileName);
            writer = new FileWriter(file);
            writer.write(writeContent);
            setPosixPermissions(file.getPath());
            HiAILog.i(tag, "setPosixFilePermissions: " + file.getPath());
            writer.flush();
            HiAILog.d(tag, "file is can write");
            return true;
        } catch (IOException e) {
            HiAILog.d(tag, "file is can't write");
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    HiAILog.d(tag, "file close error");
                }
            }
        }
    }

    /**
     * Copy the entire directory file
     *
     * @param fromFile Copies the file path
     * @param toFile File to be copied
     * @return Returns true if the directory is copied successfully, other returns false
     */
    public static boolean copyDirectory(String fromFile, String toFile) {
        File file = new File(fromFile);
        if (!file.exists()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        File tofile = new File(toFile);
        boolean success = true;
        // A new destination directory gets the same 0775 permissions as the copied files.
        if (!tofile.exists()) {
            tofile.mkdirs();
            setPosixPermissions(toFile);
            HiAILog.d(tag, "mkdirs: " + tofile);
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Directories are copied depth first. Every file and subdirectory keeps its own
                // name under the destination.
                success = copyDirectory(files[i].getPath() + "/", tofile + File.separator + files[i].getName() + "/")
                        && success;
                HiAILog.d(tag,
                        "NEW fromFile: " + files[i].getPath() + "/" + " toFile: "
                        + tofile + File.separator + files[i].getName() + "/");
            } else {
                success = copyFile(files[i].getPath(), tofile + File.separator + files[i].getName()) && success;
                HiAILog.d(tag,
                        "fromFile: " + files[i].getPath() + " toFile: " + tofile + File.separator
                        + files[i].getName());
            }
        }

        return success;
    }

    /**
     * Copy the files
     *
     * @param fromfile Copies the file path
     * @param tofile File to be copied
     * @return Returns true if the file is copied successfully, other returns false
     */
    public static boolean copyFile(String fromfile, String tofile) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(fromfile);
            output = new FileOutputStream(tofile);
            byte[] b = new byte[1024];
            int len;
            while ((len = input.read(b)) > 0) {
                output.write(b, 0, len);
            }
            setPosixPermissions(tofile);
            input.close();
            output.close();
            return true;
        } catch (IOException e) {
            HiAILog.e(tag, "copySdcardFile error");
            return false;
        }
    }

    /**
     * Removes a file or directory
     *
     * @param path file or directory path
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            HiAILog.i(tag, "parameter is invalid");
            return;
        }

        File fileDir = new File(path);
        if (!fileDir.exists()) {
            HiAILog.i(tag, "file not exist");
            return; //The directory does not exist
        }

        if (!fileDir.isDirectory()) {
            if (!fileDir.delete()) {
                HiAILog.i(tag, "file delete error");
            }
            return; //It's a normal file, delete and return directly
        }

        File[] files = fileDir.listFiles();
        if (files == null) {
            HiAILog.i(tag, "files is null");
            return;
        }

        // Children are removed before their parent, because File.delete() fails on a non-empty
        // directory. A failed child deletion is only logged, and it then makes the final directory
        // delete fail too.
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file.getPath());
            } else if (!file.delete()) {
                HiAILog.i(tag, "infile delete error");
            }
        }

        if (!fileDir.delete()) {
            HiAILog.i(tag, "directory delete error");
        }
    }

    /**
     * Gets a value representing the number of bytes converted to files of a thousand bytes or 1000*1000 and so on
     *
     * @param mContext The application context
     * @param sizeBytes Number of bytes to convert to
     * @return size bytes to convert to the number of files
     */
    public static String formatFileSize(Context mContext, long sizeBytes) {
        if (mContext == null) {
            HiAILog.e(tag, "context is null");
            return "";
        }
        return Formatter.formatFileSize(mContext, sizeBytes);
    }

    /**
     * Get the JSON file format path of the directory
     *
     * @param jsonPath JSON file format
     * @return JSON file path
     */
    public static Optional<List<String>> listJsonFilePaths(String jsonPath) {
        HiAILog.i(tag, "getAllJsonFilePath called");
        if (TextUtils.isEmpty(jsonPath)) {
            HiAILog.e(tag, "jsonPath is null");
            return Optional.empty();
        }

        File jsonFile = new File(jsonPath);
        if (!jsonFile.exists()) {
            HiAILog.e(tag, "json path is not existed");
            return Optional.empty();
        }

        String[] fileString = jsonFile.list();
        if (fileString == null) {
            HiAILog.e(tag, "fileList is null");
            return Optional.empty();
        }

        List<String> jsonList = new ArrayList<>();
        for (String fileName : fileString) {
            // Plain concatenation with no separator added, so jsonPath must end with one:
            // "/data/cfg/" + "a.json" gives "/data/cfg/a.json".
            String filePath = jsonPath + fileName;
            if (new File(filePath).isDirectory()) {
                continue; // Not processing sub-file
            }
            if (checkFileExtension(fileName, "json")) {
                jsonList.add(filePath);
            }
        }
        return Optional.of(jsonList);
    }

    /**
     * Read the file contents of the file asset
     *
     * @param fileName the file names
     * @param charsetName the charsetName for String
     * @return the file contents decoded with charsetName
     */
    public static String readAssetContents(String fileName, String charsetName) {
        HiAILog.d(tag, "getContentsFromAssets, fileName: " + fileName + ", charsetName: " + charsetName);
        InputStream inputStream = null;

        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(tag, "context is null");
            return "";
        }

        Resources resources = context.getResources();
        if (resources == null) {
            HiAILog.e(tag, "Resources is null");
            return "";
        }

        AssetManager assetManager = resources.getAssets();
        if (assetManager == null) {
            HiAILog.e(tag, "assetManager is null");
            return "";
        }

        try {
            inputStream = assetManager.open(fileName);
            if (inputStream == null) {
                HiAILog.e(tag, "inputStream is null");
                return "";
            }

            // The asset is read in a single call sized by available(). A short read is treated as
            // failure and gives "". An empty asset decodes to "".
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            if (inputStream.read(buffer) != length) {
                HiAILog.e(tag, "read failed: " + length);
                return "";
            }
            return new String(buffer, charsetName);
        } catch (IOException e) {
            HiAILog.e(tag, "IOException");
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HiAILog.e(tag, "close inputStream IOException");
                }
            }
        }
    }

    /**
     * Get the uri strings of files in the directory
     *
     * @param dirPath The target directory
     * @param targetPackageName the package name whose uid is granted permission
     * @return Return a stringList containing the  URI strings of files
     */
    public static Optional<ArrayList<String>> grantFileUris(String dirPath, String targetPackageName) {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(targetPackageName)) {
            HiAILog.e(tag, "invalid path or packageName");
            return Optional.empty();
        }
        ArrayList<String> uriList = new ArrayList<>(10);
        if (TextUtils.isEmpty(dirPath)) {
            return Optional.of(uriList);
        }
        listFilesRecursively(dirPath).forEach(filePath -> {
            try {
                Uri uri = FileProvider.getUriForFile(AppContextHolder.getAppContext(),
                        "com.huawei.hiai.fileprovider", new File(filePath));
                AppContextHolder.getAppContext().grantUriPermission(targetPackageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriList.add(uri.toString());
            } catch (IllegalArgumentException e) {
                HiAILog.e(tag, "getUriForFile error ");
            }
        });
        return Optional.of(uriList);
    }

    /**
     * Return the file paths  which in the directory and its subdirectories
     *
     * @param path The directory absolute path
     * @return The list that contains all the files in the path
     */
    public static List<String> listFilesRecursively(String path) {
        List<String> filePath = new ArrayList<>(10);
        if (TextUtils.isEmpty(path)) {
            HiAILog.e(tag, "path is empty");
            return filePath;
        }
        File fileDir = new File(path);
        File[] files = fileDir.listFiles();
        if (!fileDir.exists() || files == null) {
            HiAILog.i(tag, "file not exist or list file is null");
            return filePath;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                filePath.addAll(listFilesRecursively(file.getPath()));
            } else {
                filePath.add(file.getPath());
            }
        }
        return filePath;
    }

    /**
     * Read the file contents of the file under json
     *
     * @param jsonFile The acquisition of the JSON file path
     * @return The file contents
     */
    public static Optional<String> readJsonContent(File jsonFile) {
        HiAILog.i(tag, "FileUtil getJsonFileContent called");
        if (jsonFile == null) {
            HiAILog.e(tag, "jsonFile is null");
            return Optional.empty();
        }

        StringBuilder stringBuffer = new StringBuilder(3096);
        try (FileInputStream fileInputStream = new FileInputStream(jsonFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (FileNotFoundException e) {
            HiAILog.e(tag, "read Json failed:FileNotFoundException");
        } catch (IOException e) {
            HiAILog.e(tag, "read Json failed:IOException");
        }
        return Optional.of(stringBuffer.toString());
    }

    /**
     * Check whether the files of the directory can be listed
     *
     * @param file directory to be tested
     * @return Return true if the directory can be listed
     */
    public static boolean canListFiles(File file) {
        File[] listFiles;
        try {
            listFiles = file.listFiles();
            // listFiles() returns null when the path is not a directory or cannot be read.
            if (listFiles == null) {
                return false;
            }
        } catch (SecurityException e) {
            HiAILog.d(tag, "checkRead(String) fail");
            return false;
        }
        return true;
    }

    /**
     * Read the file contents of the directory file
     *
     * @param fileDir The directory of the file
     * @param fileName The file name
     * @param charsetName the charsetName for String
     * @return the file contents
     */
    public static String readJsonFile(String fileDir, String fileName, String charsetName) {
        HiAILog.d(tag, "readJsonFile, fileName: " + fileDir + ", charsetName: " + charsetName);
        InputStream inputStream = null;

        try {
            File file = new File(fileDir, fileName);
            FileReader reader = new FileReader(file);
            reader.close();
            // The whole file is read in a single call sized by available(). A short read returns
            // "".
            inputStream = new FileInputStream(file);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            if (inputStream.read(buffer) != length) {
                HiAILog.e(tag, "read failed: " + length);
                return "";
            }
            return new String(buffer, charsetName);
        } catch (IOException e) {
            HiAILog.e(tag, "IOException for readJsonFile");
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HiAILog.e(tag, "close inputStream IOException");
                }
            }
        }
    }

    /**
     * Read the file contents of the directory file
     *
     * @param jsonFilePath the abslute file path
     * @return the file contents
     */
    public static Optional<StringBuffer> readJsonFileContent(String jsonFilePath) {
        HiAILog.i(tag, "FileUtil readJsonFileContent called");
        if (TextUtils.isEmpty(jsonFilePath)) {
            HiAILog.e(tag, "jsonFilePath is null or empty");
            return Optional.empty();
        }
        File readJsonFile = new File(jsonFilePath);
        StringBuffer resultStringBuffer = new StringBuffer(3096);
        try (FileInputStream inputStream = new FileInputStream(readJsonFile);
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                resultStringBuffer.append(line);
            }
        } catch (IOException e) {
            HiAILog.e(tag, "readJsonFileContent read json file exception");
        }
        return Optional.of(resultStringBuffer);
    }

    public static void setPosixPermissions(String filePath) {
        File file = new File(filePath);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rwxrwxr-x");
                FileAttribute<Set<PosixFilePermission>> attributes = PosixFilePermissions.asFileAttribute(permissions);
                Files.setPosixFilePermissions(file.toPath(), permissions);
            }
        } catch (IOException ioException) {
            HiAILog.e(tag, "setPosixFilePermissions error");
        }
    }

    /**
     * Writes obj as JSON to fileName in the app's files directory, replacing what was there.
     */
    public static void writeJsonFile(Object obj, String fileName) {
        File file = new File(AppContextHolder.getAppContext().getFilesDir(), fileName);
        try {
            Files.write(file.toPath(), GsonUtil.getGson().toJson(obj).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            HiAILog.e(tag, "writeJsonFile failed");
        }
    }

    /**
     * Reads fileName from the app's files directory; "" when it can't be read.
     */
    public static String readFile(String fileName) {
        File file = new File(AppContextHolder.getAppContext().getFilesDir(), fileName);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            HiAILog.e(tag, "readFile failed");
            return "";
        }
    }

    public static long getFileSize(String path) {
        return path == null ? 0L : new File(path).length();
    }

    public static long getRomSize() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static String formatSize(long sizeBytes) {
        return formatFileSize(AppContextHolder.getAppContext(), sizeBytes);
    }
}
