package com.huawei.fileprotect;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device framework's file protection policy manager: the security label of each
 * file (by path and key) is kept in memory. setLabel answers 0 on success.
 */
public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();
    private final Map<String, String> labels = new ConcurrentHashMap<>();

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    public int setLabel(Context context, String path, String key, String label, int flag) {
        labels.put(path + '\n' + key, label);
        return 0;
    }

    public String getLabel(Context context, String path, String key) {
        return labels.get(path + '\n' + key);
    }
}
