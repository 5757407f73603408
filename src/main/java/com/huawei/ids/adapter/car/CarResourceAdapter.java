/*
 * Copies a resource package, given as a content URI, into the app's files directory and then
 * grants a car-side package access to it. copyRes runs three steps in a fixed order. It clears the
 * old copy directory, copies the file to the path that follows "idsFileprovider" in the URI, and
 * grants read and write access on the URI after rewriting it for the current user and the car
 * provider. initCopyRes must be called first, because every step reads the static context.
 */
package com.huawei.ids.adapter.car;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.ids.core.base.utils.FileUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CarResourceAdapter {
    private static final String RES_COPY_DIR = "/respackage/path2/";
    private static Context context;
    private static final String TAG = "CarResourceAdapter";
    private static final String CONTENT = "content://";
    private static final String CONTENT_U0 = CONTENT + 0 + "@";
    private static final String AT_MARK = "@";

    private CarResourceAdapter() {
    }

    /**
     * 资源包拷贝至车上指定路径.
     *
     * @param packageName 车端包名.
     * @param uriString content://0@path1/idsFileprovider/path2/fileName.
     */
    public static void copyRes(String packageName, String uriString) {
        // Must come first, because copyResFile stops when the target folder already exists.
        deleteOldFiles();
        copyResFile(uriString);
        grantUri(packageName, uriString);
    }

    private static void copyResFile(String uriString) {
        Uri uri = Uri.parse(uriString);
        String path = uriString.split("idsFileprovider")[1].replace(uri.getLastPathSegment(), "");
        String sourcePath = context.getFilesDir().getPath() + path;
        File sourceFolder = new File(sourcePath);
        File targetFile = new File(sourcePath + uri.getLastPathSegment());
        // Canonical paths resolve ".." segments, so a URI path that climbs out of the files
        // directory is refused.
        if (!isInsideFilesDir(sourceFolder) || !isInsideFilesDir(targetFile)) {
            Logger.error(TAG, "invalid path");
            return;
        }
        // An existing folder means the copy is skipped, with nothing overwritten.
        if (sourceFolder.exists()) {
            Logger.error(TAG, "already exists");
            return;
        }
        if (!sourceFolder.mkdirs()) {
            Logger.error(TAG, "mkdirs fail!");
            return;
        }
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "copyResFile FileNotFoundException");
            return;
        }
        try (FileInputStream fin = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
             FileOutputStream fos = new FileOutputStream(targetFile)) {
            IOUtils.copy(fin, fos);
        } catch (IOException e) {
            Logger.error(TAG, "copy file exception");
        }
    }

    private static boolean isInsideFilesDir(File file) {
        try {
            String basePath = context.getFilesDir().getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator stops a sibling such as ".../files2/x" from passing the prefix
            // test against ".../files".
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除当前目录下的次级目录和文件.
     */
    private static void deleteOldFiles() {
        String filePath = context.getFilesDir().getPath() + RES_COPY_DIR;
        FileUtil.deleteFile(filePath);
    }

    private static void grantUri(String packageName, String uriString) {
        uriString = uriString.replace(CONTENT_U0, CONTENT + MultiUserUtil2.getCurrentUser()
                + AT_MARK).replace("idsFileprovider", "idsCarFileprovider");
        Uri uri = Uri.parse(uriString);
        context.grantUriPermission(packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void initCopyRes(Context context) {
        CarResourceAdapter.context = context;
    }
}
