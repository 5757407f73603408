/*
 * Turns a JSON text buffer into a ModelResource. The text is parsed into a JsonObject. Only the
 * keys resourceName, versionCode, modelPath, isPreset and isSubscribe are copied onto the result,
 * and any other key is logged and skipped. For modelPath, the stored value is the product root
 * path, then a region folder, then "/aimodel/", then the JSON value. A missing buffer or text that
 * does not parse gives an empty Optional rather than an exception.
 */
package com.huawei.hiai.plugin.update.silent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.utils.ProductPathConstants;
import com.huawei.hiai.utils.RegionUtil;

import java.util.Map;
import java.util.Optional;

public class ModelJsonUtil {
    /**
     * Fields whose keys are absent from the JSON keep whatever default ModelResource gives them,
     * so a partial object still yields a present Optional.
     */
    public static Optional<ModelResource> convertResJson(Optional<StringBuffer> stringBuffer) {
        HiAILog.d("ModelJsonUtil", "convertResJsonToResObject");

        if (!stringBuffer.isPresent()) {
            HiAILog.e("ModelJsonUtil", "stringBuffer is null");
            return Optional.empty();
        }

        String jsonString = stringBuffer.get().toString();

        JsonObject jsonObject = null;
        try {
            // Gson returns null for blank text, and a syntax error is caught here, so both cases
            // reach the null check below and yield an empty Optional.
            jsonObject = GsonUtil.getGson().fromJson(jsonString, JsonObject.class);
        } catch (JsonSyntaxException e) {
            HiAILog.e("ModelJsonUtil", "convertModelJsonToModelMetaData, JsonSyntaxException");
        }

        if (jsonObject == null) {
            HiAILog.e("ModelJsonUtil", "jsonObject is null");
            return Optional.empty();
        }

        ModelResource modelMetaData = new ModelResource();
        parseJsonObject(jsonObject, modelMetaData);
        return Optional.of(modelMetaData);
    }

    private static void parseJsonObject(JsonObject jsonObject, ModelResource modelMetaData) {
        HiAILog.d("ModelJsonUtil", "parseJsonToDatabase called");

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if ("resourceName".equals(entry.getKey())) {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, RESOURCE_NAME.equals");
                modelMetaData.setResourceName(entry.getValue().getAsString());
            } else if ("versionCode".equals(entry.getKey())) {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, VERSION_CODE.equals");
                // getAsInt and getAsBoolean throw when the value has the wrong kind, and nothing
                // in this class catches that, so it propagates out of convertResJson.
                int versionCode = entry.getValue().getAsInt();
                modelMetaData.setVersionCode(versionCode);
            } else if ("modelPath".equals(entry.getKey())) {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, MODEL_PATH.equals");
                // The region folder depends on RegionUtil.isAvailable(). For example, when it is
                // true and the value is "m/x", the path becomes productRootPath +
                // "oversea/aimodel/m/x".
                String region = RegionUtil.isAvailable() ? "oversea" : "china";
                String commonPath = ProductPathConstants.productRootPath + region + "/aimodel/";
                String modelPath = commonPath + entry.getValue().getAsString();
                modelMetaData.setModelPath(modelPath);
            } else if ("isPreset".equals(entry.getKey())) {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, IS_PRESET.equals");
                boolean isPreset = entry.getValue().getAsBoolean();
                modelMetaData.setPreset(isPreset);
            } else if ("isSubscribe".equals(entry.getKey())) {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, IS_SUBSCRIBE.equals");
                boolean isSubscribe = entry.getValue().getAsBoolean();
                modelMetaData.setSubscribe(isSubscribe);
            } else {
                HiAILog.d("ModelJsonUtil", "parseJsonObject, unknown json object");
            }
        }
    }
}
