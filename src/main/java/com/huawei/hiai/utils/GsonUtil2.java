package com.huawei.hiai.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

public class GsonUtil2 {
    private static final String TAG = "GsonUtil";

    private static Gson gson = new Gson();

    public static <T> Optional<T> fromJsonElement(JsonElement jsonElement, Class<T> clazz) {
        if (jsonElement == null || clazz == null) {
            HiAILog.e(TAG, "Failed to parse json element, error: invalid parameter.");
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(gson.fromJson(jsonElement, clazz));
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "Failed to parse json element");
        }
        return Optional.empty();
    }

    /**
     * convert an object to a json string
     *
     * @param object input object
     * @param <T> template class type
     * @return json string
     */
    public static <T> Optional<String> toJsonString(T object) {
        if (object == null) {
            HiAILog.e(TAG, "object is null");
            return Optional.empty();
        }
        return Optional.of(gson.toJson(object));
    }

    /**
     * parse json str to object
     *
     * @param jsonStr input json str
     * @param clazz target class type
     * @param <T> template class type
     * @return object
     */
    public static <T> Optional<T> parseJson(String jsonStr, Class<T> clazz) {
        if (jsonStr == null) {
            HiAILog.e(TAG, "jsonStr is null");
            return Optional.empty();
        }

        if (clazz == null) {
            HiAILog.e(TAG, "clazz is null");
            return Optional.empty();
        }

        T t = null;
        try {
            t = gson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "parseStrToObject: JsonSyntaxException");
        }

        return Optional.ofNullable(t);
    }
}
