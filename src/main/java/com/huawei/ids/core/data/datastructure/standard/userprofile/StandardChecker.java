/*
 * Validates standard-typed field values against fixed regular expressions and compares a schema id
 * with a configured identifier. Failures are reported through a static exception handler, which
 * must be set with setExceptionHandler before a failing check runs. The pattern table is filled
 * once in the static block and is only read afterwards.
 */
package com.huawei.ids.core.data.datastructure.standard.userprofile;

import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureExceptionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  标准值校验
 *
 */
public class StandardChecker {

    /**
     * Keyed by StandardType value. SPATIAL has no entry, so check returns early for its values and
     * they are never matched against a pattern.
     */
    private static Map<String, StandardDefinition> standardDefinitionMap = new HashMap<>();

    private static IDataStructureExceptionHandler exceptionHandler;

    private static final String TIME_RECENT_PATTERN_STR = "1|3|7|14|30|60|90|180";

    private static final String TIME_WEEK_PATTERN_STR = "1|2|3|4|5|6|7";

    private static final String TIME_WORK_DAY_PATTERN_STR = "0|1";

    static {
        standardDefinitionMap.put(StandardType.TIME_RECENT_DAY.getValue(), new StandardDefinition(
                StandardType.TIME_RECENT_DAY.getValue(), Pattern.compile(TIME_RECENT_PATTERN_STR)));
        standardDefinitionMap.put(StandardType.TIME_WEEK.getValue(), new StandardDefinition(
                StandardType.TIME_WEEK.getValue(), Pattern.compile(TIME_WEEK_PATTERN_STR)));
        standardDefinitionMap.put(StandardType.TIME_WORK_DAY.getValue(), new StandardDefinition(
                StandardType.TIME_WORK_DAY.getValue(), Pattern.compile(TIME_WORK_DAY_PATTERN_STR)));
    }

    /**
     * 标准值检查
     *
     * @param typeName 字段类型名称
     * @param value    待校验的标准值
     */
    public static void check(String typeName, String value) {
        StandardDefinition standardDefinition = standardDefinitionMap.get(typeName);
        if (standardDefinition == null) {
            // 表结构中未定义标准类型，无需校验
            return;
        }
        Matcher matcher = standardDefinition.getPattern().matcher(value);
        if (!matcher.matches()) {
            exceptionHandler.throwParamInvalidException(typeName + ":" + value + "is not match the pattern!");
        }
    }

    /**
     * schemaId检查
     *
     * @param schemaId      用户数据表schema id
     * @param configIdentify 配置标识符 configIdentify
     */
    public static void checkSchemaId(String schemaId, String configIdentify) {
        // A null or empty value on either side disables the check, so only two non-empty, unequal
        // strings fail; the comparison is case-sensitive.
        if (schemaId == null || schemaId.isEmpty() || configIdentify == null || configIdentify.isEmpty()) {
            return;
        }
        if (!configIdentify.equals(schemaId)) {
            exceptionHandler.throwParamInvalidException("schemaId does not match the given schemaId!");
        }
    }

    public static void setExceptionHandler(IDataStructureExceptionHandler exceptionHandler) {
        StandardChecker.exceptionHandler = exceptionHandler;
    }
}
