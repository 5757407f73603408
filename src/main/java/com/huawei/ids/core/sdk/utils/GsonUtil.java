/*
 * Converts objects to and from JSON through Gson and reports every failure as an IdsException with
 * PARAM_INVALID. Two shared Gson instances are kept: a default one that serializes all fields and
 * one that writes only fields marked with Gson's Expose annotation. Each conversion method first
 * rejects null input. It then catches any Throwable raised by Gson, logs it and rethrows it as
 * IdsException with a fixed message, so callers see one exception type for both bad arguments and
 * parse errors.
 */
package com.huawei.ids.core.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final String TAG = "GsonUtil";

    /**
     * Shared default instance; Gson is thread-safe, so one instance serves all static callers.
     */
    private static final Gson GSON = new Gson();

    /**
     * Skips every field that lacks an Expose annotation, so only opted-in fields appear in the
     * output.
     */
    private static final Gson EXPOSE_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonUtil() {
    }

    public static Gson getExposeGson() {
        return EXPOSE_GSON;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> String objectToJsonStrWithoutExposeAnnotation(T obj) throws IdsException {
        Logger.info(TAG, "GsonUtil objectToJsonStrWithoutExposeAnnotation called");
        if (obj == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "object is null");
        }
        // Builds a fresh Gson with the same expose-only setting as EXPOSE_GSON, so the output
        // matches getExposeGson().toJson(obj).
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            Logger.error(TAG, "parse object exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parse object exception");
        }
    }

    public static <T> String parseObjectToStr(T obj) throws IdsException {
        if (obj == null) {
            Logger.error(TAG, "object is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "object is null");
        }
        try {
            return GSON.toJson(obj);
        } catch (Throwable e) {
            Logger.error(TAG, "parse object exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parse object exception");
        }
    }

    public static <T> T parseStrToObject(String json, Class<T> clazz) throws IdsException {
        if (json == null || clazz == null) {
            Logger.error(TAG, "json or clazz is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "json or clazz is null");
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Throwable e) {
            Logger.error(TAG, "parse string exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parse string exception");
        }
    }

    /**
     * This Type overload lets callers serialize generic values, such as a List of beans described
     * by a TypeToken type, which the runtime class alone cannot describe.
     */
    public static <T> String parseObjectToStr(T obj, Type type) throws IdsException {
        if (obj == null || type == null) {
            Logger.error(TAG, "object or type is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "object or type is null");
        }
        try {
            return GSON.toJson(obj, type);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error(TAG, "parse object exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parse object exception");
        }
    }

    /**
     * Parses into a generic Type; a JSON literal null yields null rather than an exception.
     */
    public static <T> T parseStrToObject(String json, Type type) throws IdsException {
        if (json == null || type == null) {
            Logger.error(TAG, "json or Type is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "json or Type is null");
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Throwable e) {
            Logger.error(TAG, "parse string exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parse string exception");
        }
    }
}
