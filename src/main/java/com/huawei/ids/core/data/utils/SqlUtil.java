/*
 * Builds the column part of a SQL CREATE TABLE statement from a TableEntity, and loads lists of
 * SQL statements from a JSON resource file. createSqlTableInfo appends to one StringBuilder in a
 * fixed order: the autoincrement key, the remaining columns, the composite primary key clause, the
 * unique clause, and then the closing parenthesis. Each column clause ends with a comma. The comma
 * after the last column is removed before the key clauses, which add their own leading comma.
 * getSqlStatements is separate: it reads the file, takes the array under one key and returns it as
 * strings.
 */
package com.huawei.ids.core.data.utils;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.base.utils.ResourceReadUtil;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SqlUtil {
    private static final String TAG = "SqlUtil";

    /**
     * Maps a FieldEntity type name to its column type. Each value starts with a space so it can
     * follow the column name directly. Boolean is stored as an integer, and a type not in the map
     * adds no column type at all, because getOrDefault returns an empty string.
     */
    private static final Map<String, String> DATA_TYPE_MAPPING = new HashMap<String, String>() {
        {
            put("Integer", " INTEGER");
            put("Long", " INTEGER(64)");
            put("Float", " FLOAT");
            put("Double", " FLOAT(64)");
            put("Boolean", " INTEGER");
            put("String", " TEXT(64)");
            put("LongString", " TEXT");
        }
    };

    /**
     * Builds the tail of one column clause: an optional DEFAULT, then nullability, always ending
     * in a comma. String and LongString defaults are quoted and others are written bare. For
     * example, type Integer with default 0 and allowNull "false" gives " DEFAULT 0 NOT NULL,",
     * while type String with default x and allowNull "true" gives " DEFAULT 'x',".
     */
    private static String convertDefaultValue(FieldEntity entity) {
        String defaultValue = "";
        if (entity.getDefaultValue() != null) {
            defaultValue = defaultValue + " DEFAULT ";
            defaultValue = !("String".equals(entity.getType()) || "LongString".equals(entity.getType()))
                    ? defaultValue + entity.getDefaultValue()
                    : defaultValue + "'" + entity.getDefaultValue() + "'";
        }
        // allowNull is a string, and only a case-insensitive "true" makes the column nullable;
        // null or any other text adds NOT NULL.
        return defaultValue + (Boolean.parseBoolean(entity.getAllowNull()) ? "," : " NOT NULL,");
    }

    /**
     * 建表补充信息
     *
     * @param sqlStr    建表语句
     * @param tableInfo 建表字段拼接表信息
     * @return string sql 建表语句
     * @throws IdsException 异常
     */
    public static String createSqlTableInfo(String sqlStr, TableEntity tableInfo) throws IdsException {
        // A blank SQL prefix, a null table or a table with no fields is rejected with
        // PARAM_INVALID before anything is appended.
        if (StringUtils.isBlank(sqlStr)
                || tableInfo == null
                || (tableInfo.getAllFields() == null || tableInfo.getAllFields().isEmpty())) {
            Logger.error(TAG, "sql input info invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sql input info invalid");
        }

        StringBuilder sqlTableBuilder = new StringBuilder(sqlStr);
        sqlTableBuilder.append(" (");

        // 自增主键
        FieldEntity incrementKeyEntity = tableInfo.getIncrementKeyEntity();
        handleIncrementKeyEntity(incrementKeyEntity, sqlTableBuilder);

        // 普通字段(除自增主键外).
        List<FieldEntity> normalFieldEntities = tableInfo.getAllFieldsExceptInc();
        handleNormalEntities(normalFieldEntities, sqlTableBuilder);

        // 联合主键
        List<FieldEntity> primaryFieldEntities = tableInfo.getPrimaryFieldEntities();
        handlePrimaryFieldEntities(primaryFieldEntities, sqlTableBuilder);

        // 联合唯一健
        List<FieldEntity> uniqueFieldEntities = tableInfo.getUniqueFieldEntities();
        handleUniqueFieldEntities(uniqueFieldEntities, sqlTableBuilder);

        // 添加表示尾
        sqlTableBuilder.append(")");
        return sqlTableBuilder.toString();
    }

    /**
     * 获取 sql 语句
     *
     * @param dbConfigFilePath 配置文件路径
     * @param key              获取到json数据key
     * @return sql 字符串
     */
    public static List<String> getSqlStatements(String dbConfigFilePath, String key) {
        /*即将被解析的json*/
        String dbConfigFile = ResourceReadUtil.readResourceFile(dbConfigFilePath);
        try {
            // fastjson extracts the array under the key and turns it back into text so Gson can
            // read it as a list of strings. Malformed JSON raises JSONException and yields an
            // empty list.
            String sqlRequiredArray = JSON.parseObject(dbConfigFile).getJSONArray(key).toString();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> tempResult = GsonUtil.getGson().fromJson(sqlRequiredArray, type);
            // A null result from Gson also becomes an empty list, so callers only need to check
            // for emptiness.
            if (tempResult == null) {
                Logger.error(TAG, "invalid sqlRequiredList");
                return Collections.emptyList();
            } else {
                return tempResult;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "get sqlRequiredList JSONException");
            return Collections.emptyList();
        }
    }

    /**
     * Appends "name INTEGER PRIMARY KEY AUTOINCREMENT," when the table has an autoincrement key.
     * Its trailing comma joins it to the column clauses that follow.
     */
    private static void handleIncrementKeyEntity(FieldEntity entity, StringBuilder sqlTableBuilder) {
        if (entity != null) {
            sqlTableBuilder.append(entity.getName());
            sqlTableBuilder.append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT,");
        }
    }

    /**
     * Appends the name, the mapped type and convertDefaultValue's tail for each column, so a Long
     * field ts with no default and allowNull false becomes "ts INTEGER(64) NOT NULL,". It then
     * deletes the last character, which is the comma that closes the final clause.
     */
    private static void handleNormalEntities(List<FieldEntity> entities, StringBuilder sqlTableBuilder) {
        // 遍历表中的字段
        for (FieldEntity entity : entities) {
            sqlTableBuilder.append(entity.getName());
            sqlTableBuilder.append(DATA_TYPE_MAPPING.getOrDefault(entity.getType(), ""));
            sqlTableBuilder.append(convertDefaultValue(entity));
        }
        // 删除最后一个逗号
        sqlTableBuilder.deleteCharAt(sqlTableBuilder.length() - 1);
    }

    /**
     * Joins the key column names, so a and b become ", PRIMARY KEY (a,b)". The leading comma
     * follows the last column clause, whose own comma was removed. An empty list adds nothing.
     */
    private static void handlePrimaryFieldEntities(List<FieldEntity> primaryFieldEntities, StringBuilder sqlBuilder) {
        if (!primaryFieldEntities.isEmpty()) {
            String combinePri = primaryFieldEntities.stream()
                    .map(FieldEntity::getName)
                    .collect(Collectors.joining(",", ", PRIMARY KEY (", ")"));
            sqlBuilder.append(combinePri);
        }
    }

    /**
     * Works like the primary key clause but yields ", UNIQUE(a,b)", a single constraint covering
     * all listed columns together.
     */
    private static void handleUniqueFieldEntities(List<FieldEntity> fieldEntities, StringBuilder sqlBuilder) {
        if (!fieldEntities.isEmpty()) {
            String combineUni = fieldEntities.stream()
                    .map(FieldEntity::getName)
                    .collect(Collectors.joining(",", ", UNIQUE(", ")"));
            sqlBuilder.append(combineUni);
        }
    }
}
