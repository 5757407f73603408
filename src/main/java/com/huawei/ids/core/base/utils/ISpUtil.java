/*
 * Contract for typed key-value preference storage through a ContextHolder. The plain methods use a
 * default store, while the SpecifiedSp variants name a store by spName. Reads return the supplied
 * defaultValue as fallback, and deletions take a list of keys.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.ids.core.base.ContextHolder;

import java.util.List;
import java.util.Map;

/**
 * Some common operation tools for SharedPreferences
 *
 */
public interface ISpUtil {
    <T> boolean storePref(ContextHolder applicationContext, String key, T value);

    <T> boolean storePrefToSpecifiedSp(ContextHolder applicationContext, String key, T value, String spName);

    <T> T getPref(ContextHolder applicationContext, String key, T defaultValue);

    <T> T getPrefFromSpecifiedSp(ContextHolder applicationContext, String spName, String key,
        T defaultValue);

    Map<String, ?> getAllData(ContextHolder applicationContext);

    Map<String, ?> getAllDataFromSpecifiedSp(ContextHolder applicationContext, String spName);

    void deletePref(ContextHolder applicationContext, List<String> keys);

    void deletePrefFromSpecifiedSp(ContextHolder applicationContext, String spName, List<String> keys);
}
