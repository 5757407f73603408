/*
 * Loads the structured-profile configuration into UserProfileDataStructureConfig. initCommonTools
 * must run first, because every later call uses the JSON handler, exception handler and logger
 * that it stores in static fields. initStructureConfig and initStructureConfigByStream read the
 * text through ConfigHelper. initConfig then checks the dataType, deserializes the text into a map
 * from dataId to DataIdConfig and passes that map on. A missing text, an empty result or an
 * unknown dataType goes to the exception handler instead.
 */
package com.huawei.ids.core.data.datastructure.config;

import com.huawei.ids.core.data.datastructure.bean.userprofile.UserProfileFieldConstant;
import com.huawei.ids.core.data.datastructure.config.userprofile.DataIdConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.UserProfileDataStructureConfig;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureExceptionHandler;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureLog;
import com.huawei.ids.core.data.datastructure.outerimpl.IJsonHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

/**
 * 功能描述 画像结构化配置文件解析类
 *
 */
public class StructureConfigParser {
    private static final String TAG = "StructureConfigParser";

    private static IDataStructureExceptionHandler exceptionHandler;

    private static IJsonHandler jsonHandler;

    private static IDataStructureLog logger;

    /**
     * 初始化通用工具类
     *
     * @param jsonHandler    传入JSON解析方法类
     * @param exceptionHandler 传入异常处理方法类
     * @param logger 传入日志工具类
     */
    public static void initCommonTools(
        IJsonHandler jsonHandler,
        IDataStructureExceptionHandler exceptionHandler,
        IDataStructureLog logger) {
        StructureConfigParser.jsonHandler = jsonHandler;
        StructureConfigParser.exceptionHandler = exceptionHandler;
        StructureConfigParser.logger = logger;
    }

    private static void initConfig(String dataType, Optional<String> jsonContentOpt) {
        if (!jsonContentOpt.isPresent()) {
            exceptionHandler.throwUnknownErrorException("parse json file failed!");
            // The return stops processing if the handler call comes back without throwing.
            return;
        }
        // Only STANDARD_USER_PROFILE_DATATYPE is accepted; switching on a null dataType throws
        // NullPointerException before any case is checked.
        switch (dataType) {
            case UserProfileFieldConstant.STANDARD_USER_PROFILE_DATATYPE:
                // Asks the handler for a Map with String keys and DataIdConfig values; the raw
                // Map.class result is assigned unchecked.
                Map<String, DataIdConfig> dataIdDimensionMap = jsonHandler.fromJson(
                    jsonContentOpt.get(), Map.class, String.class, DataIdConfig.class);
                if (dataIdDimensionMap == null || dataIdDimensionMap.isEmpty()) {
                    logger.error(TAG, "json file content is invalid!");
                    exceptionHandler.throwUnknownErrorException("json file content is invalid!");
                    return;
                }
                // 初始化结构化画像配置
                UserProfileDataStructureConfig.initStructureConfigMaps(dataIdDimensionMap);
                break;
            default:
                logger.error(TAG, "invalid dataType of structure config!");
                exceptionHandler.throwUnknownErrorException("invalid dataType of structure config!");
                break;
        }
    }

    /**
     * 读取json文件并加载画像配置表
     *
     * @param dataType 传入type类型
     * @param jsonFile 传入JSON文件对象
     */
    public static void initStructureConfig(String dataType, File jsonFile) {
        // The logger passed here is the one stored by initCommonTools, so it is null if that call
        // has not happened yet.
        Optional<String> jsonContentOpt = ConfigHelper.parseJsonFileContent(jsonFile, logger);
        initConfig(dataType, jsonContentOpt);
    }

    /**
     * 从InputStream中读取json文件并加载画像配置表
     *
     * @param dataType    传入type类型
     * @param inputStream 传入JSON的inputStream对象
     */
    public static void initStructureConfigByStream(String dataType, InputStream inputStream) {
        Optional<String> jsonContentOpt = ConfigHelper.parseJsonFileContentByStream(inputStream, logger);
        initConfig(dataType, jsonContentOpt);
    }
}
