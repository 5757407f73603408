/*
 * Wraps SharedPreferences reads, writes and removals over three kinds of store. The Ce methods use
 * a named file in the given context's own storage. The Pref methods use the default preferences
 * file in device-protected storage. The Process methods use a named file, also in device-protected
 * storage, whose name is the process name followed by the given name. Each public method gets its
 * store through a private getter that returns Optional.empty() on a null context or an
 * IllegalStateException. When the store is unavailable, the method returns the caller's default,
 * false or an empty map, or does nothing. Writes use commit(), so they block until the data is
 * written and report success as their boolean result.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * preferences工具
 */
public class PreferencesUtil {
    private static final String TAG = "i0";

    /**
     * Returns the store's getAll() result. When the store is unavailable, it returns a new empty
     * HashMap instead, so the fallback path never gives null.
     */
    public static Map<String, ?> getAllCePrefs(Context context, String preferencesName) {
        SharedPreferences preferences = getCeSharedPreferences(context, preferencesName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getCeAllDataByPreferencesName");
            return new HashMap<>();
        }
        return preferences.getAll();
    }

    /**
     * Reads the named file in the context's own storage, not device-protected storage. An
     * unavailable store returns defaultValue, exactly as if the key were absent. A key stored with
     * another type makes getLong throw ClassCastException.
     */
    public static long getCePrefLong(Context context, String prefName, String key, long defaultValue) {
        SharedPreferences preferences = getCeSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getCePrefLong");
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Same path as getCePrefLong, but for a String value. A stored null or a missing key both give
     * defaultValue.
     */
    public static String getCePrefString(Context context, String prefName, String key, String defaultValue) {
        SharedPreferences preferences = getCeSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getCePrefString");
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    /**
     * Android throws IllegalStateException here when the file is in credential-encrypted storage
     * and the user has not unlocked yet. That case becomes an empty Optional, and callers fall
     * back to their defaults.
     */
    private static Optional<SharedPreferences> getCeSharedPreferences(Context context, String preferencesName) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "getCeSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }

    private static Optional<SharedPreferences> getDefaultSharedPreferences(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null at getDefaultSharedPreferences");
            return Optional.empty();
        }
        // Switches to device-protected storage so the file is usable before the first unlock.
        // ContextCompat returns null on platform versions without it, and the original context is
        // then used.
        Context storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        if (storageContext == null) {
            HiAILog.w(TAG, "storageContext is null at getDefaultSharedPreferences");
        } else {
            context = storageContext;
        }
        SharedPreferences preferences = null;
        try {
            // The default file name comes from the (possibly device-protected) context's package,
            // so these values are separate from both the Ce files and the per-process files.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "getDefaultSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }

    /**
     * The four default-store getters share this shape: defaultValue covers both an absent key and
     * an unavailable store, so the two cases cannot be told apart.
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getPrefBoolean");
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getPrefInt");
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getPrefLong");
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getPrefString");
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    public static String getProcessPrefString(Context context, String preferencesName, String key,
            String defaultValue) {
        // The process name prefixes the file name, so each process gets its own file. For example,
        // process "app:remote" with preferencesName "cfg" reads the file "app:remotecfg". An empty
        // process name returns defaultValue without opening any storage.
        String processName = AppUtil.getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            HiAILog.e(TAG, "processName is null");
            return defaultValue;
        }
        HiAILog.i(TAG, "processName is:" + processName);
        SharedPreferences preferences = getProcessSharedPreferences(context, processName + preferencesName)
                .orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at getPrefString");
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    /**
     * Uses the same device-protected switch as getDefaultSharedPreferences, but opens a named file
     * instead of the default one.
     */
    private static Optional<SharedPreferences> getProcessSharedPreferences(Context context, String preferencesName) {
        if (context == null) {
            HiAILog.e(TAG, "context is null at getSharedPreferences");
            return Optional.empty();
        }
        Context storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        if (storageContext == null) {
            HiAILog.w(TAG, "storageContext is null at getSharedPreferences");
        } else {
            context = storageContext;
        }
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }

    public static void removeCePrefs(Context context, String prefName, List<String> keyList) {
        // A null or empty key list returns before any storage is opened.
        if (keyList == null || keyList.size() == 0) {
            HiAILog.w(TAG, "keyList is invalid");
            return;
        }
        SharedPreferences preferences = getCeSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at removeCePref");
            return;
        }
        // All removals go into one editor and one commit, so they are written together. The commit
        // result is not passed back to the caller.
        SharedPreferences.Editor edit = preferences.edit();
        for (String key : keyList) {
            edit.remove(key);
        }
        edit.commit();
    }

    /**
     * Removes the key only from the default device-protected store. Returns false both when the
     * store is unavailable and when the commit fails.
     */
    public static boolean removePref(Context context, String key) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at removePref");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        return edit.commit();
    }

    /**
     * The Ce and default-store writers below share this shape: one put, then a blocking commit
     * whose result is returned.
     */
    public static boolean storeCePrefLong(Context context, String prefName, String key, long value) {
        SharedPreferences preferences = getCeSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storeCePrefLong");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static boolean storeCePrefString(Context context, String prefName, String key, String value) {
        SharedPreferences preferences = getCeSharedPreferences(context, prefName).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storeCePrefString");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static boolean storePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storePrefBoolean");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean storePrefInt(Context context, String key, int value) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storePrefInt");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static boolean storePrefLong(Context context, String key, long value) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storePrefLong");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static boolean storePrefString(Context context, String key, String value) {
        SharedPreferences preferences = getDefaultSharedPreferences(context).orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storePrefString");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * Writes to the same per-process file that getProcessPrefString reads, so a value is only
     * visible to calls made under the same process name.
     */
    public static boolean storeProcessPrefString(Context context, String preferencesName, String key,
            String value) {
        String processName = AppUtil.getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            HiAILog.e(TAG, "processName is null");
            return false;
        }
        HiAILog.i(TAG, "processName is:" + processName);
        SharedPreferences preferences = getProcessSharedPreferences(context, processName + preferencesName)
                .orElse(null);
        if (preferences == null) {
            HiAILog.e(TAG, "preferences is null at storeGrsPrefUrl");
            return false;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }
}
