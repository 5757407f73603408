/*
 * Stand-in for the device framework's file security-label manager (com.huawei.fileprotect,
 * outside code). The labels are kept per file path in memory, as the device keeps them per file.
 */
package com.huawei.fileprotect;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    private final Map<String, String> labels = new ConcurrentHashMap<>();

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    public String getLabel(Context context, String path, String key) {
        return labels.get(path + '\n' + key);
    }

    public int setLabel(Context context, String path, String key, String value, int flag) {
        // Nothing is written to the file itself; the flag is ignored and 0 is always returned.
        labels.put(path + '\n' + key, value);
        return 0;
    }
}
