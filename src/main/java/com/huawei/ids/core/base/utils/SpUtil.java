/*
 * Reads, writes and deletes key-value pairs in Android SharedPreferences, either the app's default
 * preferences or a named private file. Each public method gets an Android Context from
 * ContextHolder.getAppDeContext() through AndroidContext.getContext and fetches the store with a
 * helper that turns IllegalStateException into an empty Optional. Reads then go through getValue
 * and writes through putValue, both of which choose the typed accessor from the runtime type of
 * the value. Only Boolean, Long, Integer and String are handled; any other type is logged, and the
 * call returns the default or false.
 */
package com.huawei.ids.core.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Android 基础组件-->SharedPreferences工具类
 */
public class SpUtil implements ISpUtil {
    private static final String TAG = "SpUtil";

    /**
     * Returns an empty Optional instead of throwing when PreferenceManager raises
     * IllegalStateException, so callers can use orElse(null) and treat a missing store as a soft
     * failure. Other exceptions still propagate.
     */
    private Optional<SharedPreferences> getDefaultSp(Context context) {
        SharedPreferences defaultSharedPreferences = null;
        try {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (IllegalStateException exception) {
            Logger.error(TAG, "getDefaultSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(defaultSharedPreferences);
    }

    /**
     * Same as getDefaultSp but for a named file opened with MODE_PRIVATE, so only this app can
     * access it.
     */
    private Optional<SharedPreferences> getSpecifiedSp(Context context, String spFileName) {
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        } catch (IllegalStateException exception) {
            Logger.error(TAG, "getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(sharedPreferences);
    }

    /**
     * The type of defaultValue, not of the stored entry, picks the getter. For example,
     * getPref(ctx, "count", 0L) uses getLong, but passing 0 (an Integer) uses getInt, and
     * Android's getInt throws ClassCastException if "count" was stored as a long.
     */
    private <T> T getValue(SharedPreferences sp, String key, T defaultValue) {
        if (sp == null) {
            Logger.error(TAG, "sp is null");
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof String) {
            return (T) sp.getString(key, (String) defaultValue);
        } else {
            // A null defaultValue matches no instanceof test, so it lands here and null is
            // returned. Float and Set values also fall through to this branch.
            Logger.warn(TAG, "sp value type not support");
            return defaultValue;
        }
    }

    /**
     * Writes a single value and reports success. It returns false for a null store or for an
     * unsupported or null value, and otherwise returns the result of commit.
     */
    private <T> boolean putValue(SharedPreferences sp, String key, T value) {
        if (sp == null) {
            Logger.error(TAG, "sp is null");
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            Logger.warn(TAG, "sp value type not support");
            return false;
        }
        // commit writes synchronously and returns whether it reached disk, which is what lets
        // storePref report a real result.
        return editor.commit();
    }

    /**
     * Removes all listed keys in one editor and a single commit. A null or empty list does
     * nothing, keys that are absent are ignored, and the commit result is dropped, so callers
     * cannot detect a failed write.
     */
    @Override
    public void deletePref(ContextHolder context, List<String> keyList) {
        if (keyList == null || keyList.isEmpty()) {
            Logger.warn(TAG, "keyList is invalid");
            return;
        }
        SharedPreferences preferences =
            getDefaultSp(AndroidContext.getContext(ContextHolder.getAppDeContext())).orElse(null);
        if (preferences == null) {
            Logger.error(TAG, "preferences is null at deletePref");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keyList) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Same batching as deletePref, applied to the named file spName.
     */
    @Override
    public void deletePrefFromSpecifiedSp(ContextHolder context, String spName,
        List<String> keyList) {
        if (keyList == null || keyList.isEmpty()) {
            Logger.warn(TAG, "keyList is invalid");
            return;
        }
        SharedPreferences preferences =
            getSpecifiedSp(AndroidContext.getContext(ContextHolder.getAppDeContext()), spName).orElse(null);
        if (preferences == null) {
            Logger.error(TAG, "preferences is null at deletePrefFromSpecifiedSp");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keyList) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Returns a fresh empty HashMap instead of null when the store is unavailable. Android
     * documents that the map returned by getAll must not be modified.
     */
    @Override
    public Map<String, ?> getAllData(ContextHolder context) {
        SharedPreferences preferences =
            getDefaultSp(AndroidContext.getContext(ContextHolder.getAppDeContext())).orElse(null);
        if (preferences == null) {
            Logger.error(TAG, "preferences is null at getAllDataFromSpecifiedSp");
            return new HashMap<>();
        }
        return preferences.getAll();
    }

    @Override
    public Map<String, ?> getAllDataFromSpecifiedSp(ContextHolder context, String spFileName) {

        SharedPreferences preferences =
            getSpecifiedSp(AndroidContext.getContext(ContextHolder.getAppDeContext()), spFileName).orElse(null);
        if (preferences == null) {
            Logger.error(TAG, "preferences is null at getAllDataFromSpecifiedSp");
            return new HashMap<>();
        }
        return preferences.getAll();
    }

    /**
     * Returns defaultValue when the store cannot be opened, because getValue handles a null store
     * that way.
     */
    @Override
    public <T> T getPref(ContextHolder context, String key, T defaultValue) {
        SharedPreferences preferences =
            getDefaultSp(AndroidContext.getContext(ContextHolder.getAppDeContext())).orElse(null);
        return getValue(preferences, key, defaultValue);
    }

    @Override
    public <T> T getPrefFromSpecifiedSp(ContextHolder context, String key, String spName,
        T defaultValue) {
        SharedPreferences preferences =
            getSpecifiedSp(AndroidContext.getContext(ContextHolder.getAppDeContext()), spName).orElse(null);
        return getValue(preferences, key, defaultValue);
    }

    /**
     * Returns true only when putValue reached commit and commit succeeded.
     */
    @Override
    public <T> boolean storePref(ContextHolder context, String key, T value) {
        SharedPreferences preferences =
            getDefaultSp(AndroidContext.getContext(ContextHolder.getAppDeContext())).orElse(null);
        return putValue(preferences, key, value);
    }

    @Override
    public <T> boolean storePrefToSpecifiedSp(ContextHolder context, String key, T value,
        String spName) {
        SharedPreferences preferences =
            getSpecifiedSp(AndroidContext.getContext(ContextHolder.getAppDeContext()), spName).orElse(null);
        return putValue(preferences, key, value);
    }
}
