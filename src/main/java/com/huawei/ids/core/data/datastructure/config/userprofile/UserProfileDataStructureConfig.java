/*
 * Keeps the loaded structure configuration in two static maps that initStructureConfigMaps
 * replaces together. One maps each dataId to its DataIdConfig. The other maps each dataId to that
 * config's dimensions, re-keyed by DimensionConfig.getType. The getters read these maps and fall
 * back to Optional.empty() or an empty map while nothing has been loaded.
 */
package com.huawei.ids.core.data.datastructure.config.userprofile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 功能描述 画像结构化配置表类
 *
 */
public class UserProfileDataStructureConfig {
    /**
     * Both maps stay null until initStructureConfigMaps runs; the first one is the caller's map
     * itself, stored without copying.
     */
    private static Map<String, DataIdConfig> dataIdConfigMap;
    private static Map<String, Map<String, DimensionConfig>> typeDimensionConfigMap;

    /**
     * 根据dataId获取DataIdConfig，若不存在，返回Optional.empty()
     *
     * @param dataId 底层数据标识id
     * @return Optional DataIdConfig
     */
    public static Optional<DataIdConfig> getDataIdConfigByDataId(String dataId) {
        return dataIdConfigMap == null || dataIdConfigMap.isEmpty() ? Optional.empty()
            : Optional.ofNullable(dataIdConfigMap.get(dataId));
    }

    /**
     * 根据dataId获取Dimension类型的DimensionConfigMap，如果dataIdConfigMap内无该dataId，则返回空对象
     *
     * @param dataId 数据标识
     * @return Map 维度配置表
     */
    public static Map<String, DimensionConfig> getDimensionConfigByDataId(String dataId) {
        Optional<DataIdConfig> dataIdConfigOpt = getDataIdConfigByDataId(dataId);
        // Returns the stored dimensions map, keyed as in the JSON, or a new empty map when the
        // dataId is unknown.
        return dataIdConfigOpt.isPresent() ? dataIdConfigOpt.get().getDimensions() : new HashMap<>();
    }

    /**
     * 根据dataId和type获取Optional格式的DimensionConfig，若不存在返回Optional.empty()
     *
     * @param dataId 数据标识
     * @param type 数据类型
     * @return Optional Optional格式维度配置
     */
    public static Optional<DimensionConfig> getDimensionConfigByDataIdAndType(String dataId, String type) {
        // With no config loaded, this looks up an empty map, and an unknown dataId gives null;
        // both cases end in Optional.empty().
        Map<String, DimensionConfig> dimensionConfigMap = typeDimensionConfigMap == null || typeDimensionConfigMap.isEmpty()
            ? new HashMap<>(): typeDimensionConfigMap.get(dataId);
        return dimensionConfigMap == null || dimensionConfigMap.isEmpty() ? Optional.empty()
            : Optional.ofNullable(dimensionConfigMap.get(type));
    }

    /**
     * 根据dataId获取所有的DimensionConfig组成的map,key为type
     *
     * @param dataId 数据标识
     * @return Map 维度配置表
     */
    public static Map<String, DimensionConfig> getDimensionConfigByDataIdWithTypeKey(String dataId) {
        return typeDimensionConfigMap == null || typeDimensionConfigMap.isEmpty() ? new HashMap<>()
            : typeDimensionConfigMap.get(dataId);
    }

    /**
     * 刷新内存数据，初始化结构化配置表
     *
     * @param dataIdDimensionMap 入参dataId配置表
     */
    public static void initStructureConfigMaps(Map<String, DataIdConfig> dataIdDimensionMap) {
        // typeDimensionConfigMap is rebuilt from scratch, so entries from an earlier load do not
        // survive.
        dataIdConfigMap = dataIdDimensionMap;
        typeDimensionConfigMap = new HashMap<>();
        for (Map.Entry<String, DataIdConfig> entry: dataIdDimensionMap.entrySet()) {
            initTypeDimensionConfigMap(entry.getKey(), entry.getValue().getDimensions());
        }
    }

    private static void initTypeDimensionConfigMap(String dataId, Map<String, DimensionConfig> dimensionConfigMap) {
        // For dimensions {"d1": a config with type "time"} this yields {"time": that config}. A
        // null or empty dimension map yields an empty map, and two dimensions that share a type
        // make Collectors.toMap throw IllegalStateException.
        Map<String, DimensionConfig> typeDimensionConfig = dimensionConfigMap == null || dimensionConfigMap.isEmpty()
            ? new HashMap<>(): dimensionConfigMap.values().stream().collect(
                Collectors.toMap(DimensionConfig::getType, Function.identity()));
        typeDimensionConfigMap.put(dataId, typeDimensionConfig);
    }
}
