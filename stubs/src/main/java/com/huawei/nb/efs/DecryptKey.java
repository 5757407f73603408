/*
 * Stand-in for the device data platform's key loader (com.huawei.nb.efs, outside code). The
 * platform's key protection is not rebuilt: the key is read as text from the named file in the
 * app's files directory; without that file there is no key (null).
 */
package com.huawei.nb.efs;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DecryptKey {
    private final String tag;

    public DecryptKey(String tag) {
        this.tag = tag;
    }

    public String loadKey(String fileName, Context context) {
        if (fileName == null || context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            android.util.Log.w(tag, "loadKey failed");
            return null;
        }
    }
}
