/*
 * Tags files with the label value "S2" under the "SecurityLevel" key through HwSfpPolicyManager,
 * walking directories recursively. labelFile first checks the OS version string, then labelPath
 * recurses and setFileLabel makes the platform call. NoClassDefFoundError and NoSuchMethodError
 * are caught, so devices lacking that API only log.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.File;

public class FileLabelUtil2{
    private static final String TAG = "FileLabelUtil";

    /**
     * An empty version string counts as unsupported and a HarmonyOS_ prefix as supported; any
     * other string defers to the EMUI check in CapabilityChecker.
     */
    private static boolean isLabelingUnsupported(){
        String osVersion = DeviceUtil2.getOsVersionString();
        if (TextUtils.isEmpty(osVersion)) {
            HiAILog.e(TAG, "osVersion is null");
            return true;
        }
        if(osVersion.startsWith("HarmonyOS_")){
            HiAILog.i(TAG, "is harmony os");
            return false;
        }
        return !CapabilityChecker.isEmuiVersionSupported();
    }

    public static void labelFile(Context context, File file) {
        if(isLabelingUnsupported()){
            HiAILog.e(TAG, "The os version does not support labelling.");
            return;
        }

        try{
            labelPath(context, file, "S2", 0);
        }catch (NoClassDefFoundError | NoSuchMethodError e){
            HiAILog.e(TAG, "NoClassDefFoundError or NoNoSuchMethodError");
        }
    }

    public static void labelPath(Context context, File file, String label, int flag){
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }

        if (!file.exists()) {
            HiAILog.e(TAG, "file is not exists");
            return;
        }

        // Only regular files get labelled; directories themselves are not, and an empty directory
        // ends the walk for that branch.
        if (!file.isDirectory()) {
            try {
                setFileLabel(context, file, label, flag);
            }catch (NoClassDefFoundError | NoSuchMethodError e){
                HiAILog.e(TAG, "NoClassDefFoundError or NoNoSuchMethodError");
            }
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            HiAILog.e(TAG, "file is empty dir");
            return;
        }
        for (File f : files) {
            labelPath(context, f, label, flag);
        }

    }

    /**
     * Returns 1 for a null context, a missing file or an empty label, otherwise the platform's
     * result; labelPath ignores the value.
     */
    private static int setFileLabel(Context context, File file, String label, int flag) throws NoClassDefFoundError, NoSuchMethodError {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return 1;
        }
        if (!file.exists()) {
            HiAILog.e(TAG, "The file does not exist.");
            return 1;
        }
        if (TextUtils.isEmpty(label)) {
            HiAILog.e(TAG, "label is empty");
            return 1;
        }
        return HwSfpPolicyManager.getDefault().setLabel(context, file.getPath(), "SecurityLevel", label, flag);
    }
}
