/*
 * Defines the table names, column-name constants and column-definition strings for two tables, one
 * per nested class, plus the size and age limits for each. Each class's SQL_TABLE_INFO joins its
 * column constants into a table name followed by a column list in parentheses, so renaming a
 * constant renames that column in the schema text too. The table name inside each schema string is
 * written as a literal, not taken from TABLE_NAME, so the two must be kept equal by hand. For the
 * easy-access table, the trigger count of 6000 and the remaining count of 5000 leave a gap of 1000
 * rows. Each class also collects all of its column names into a private set in a static
 * initialiser.
 */
package com.huawei.ids.core.data.dao.orm;

import java.util.HashSet;
import java.util.Set;

/**
 * @brief 本地数据库表定义
 */
public class OrmContract {
    /**
     * 意图参数表
     */
    public static final class EntitiesIntentionInformation {
        /**
         * 系统数据库名称
         */
        public static final String TABLE_NAME = "entities_intention_information";
        /**
         * 超时时间
         */
        public static final long TTL_SECOND_TIME = 30 * 24 * 60 * 60L; // 30天

        /**
         * 主键id，数字自增标志
         */
        public static final String ID = "_id";
        /**
         * 时间戳
         */
        public static final String UNIX_TIME = "tm";
        /**
         * Declared TEXT NOT NULL in SQL_TABLE_INFO, so every row must carry a value for it.
         */
        public static final String APP = "app";
        /**
         * 原始的意图文本
         */
        public static final String ORIGIN_TEXT = "origText";
        /**
         * Nullable TEXT column in the schema string below.
         */
        public static final String SESSION = "session";
        /**
         * TEXT NOT NULL, so the NOT NULL constraint rejects a row that lacks it.
         */
        public static final String INTENT = "intent";
        /**
         * Declared with type BOOLEAN and without NOT NULL, so a row may leave it empty.
         */
        public static final String VIA_GREEN = "viaGreen";
        /**
         * Nullable TEXT column.
         */
        public static final String SCENES = "scenes";
        /**
         * This column and the next two are INTEGER NOT NULL, so a row must carry all three status
         * values.
         */
        public static final String SESSION_STATUS = "sessionStatus";
        public static final String PREDICTED_SESSION_STATUS = "predictedSessionStatus";
        public static final String FEEDBACK_STATUS = "feedbackStatus";
        /**
         * Nullable TEXT column.
         */
        public static final String GROUND = "ground";
        /**
         * Nullable INTEGER column, the only INTEGER column in this table that allows null.
         */
        public static final String FEEDBACK_VALUE = "feedbackValue";
        /**
         * 扩展字段
         */
        public static final String EXTEND_FIELD = "extendField";
        /**
         * 构建表结构语句
         */
        public static final String SQL_TABLE_INFO = "entities_intention_information (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + UNIX_TIME + " INTEGER NOT NULL" +
                "," + APP + " TEXT NOT NULL" +
                "," + ORIGIN_TEXT + " TEXT " +
                "," + SESSION + " TEXT " +
                "," + INTENT + " TEXT NOT NULL" +
                "," + VIA_GREEN + " BOOLEAN " +
                "," + SCENES + " TEXT " +
                "," + SESSION_STATUS + " INTEGER NOT NULL" +
                "," + PREDICTED_SESSION_STATUS + " INTEGER NOT NULL" +
                "," + FEEDBACK_STATUS + " INTEGER NOT NULL" +
                "," + GROUND + " TEXT " +
                "," + FEEDBACK_VALUE + " INTEGER" +
                ", " + EXTEND_FIELD + " TEXT" +
                ")";
        /**
         * Filled below with every column constant of this class, fourteen names in all. The table
         * name constant is not one of them.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            sKeysSet.add(ID);
            sKeysSet.add(UNIX_TIME);
            sKeysSet.add(APP);
            sKeysSet.add(ORIGIN_TEXT);
            sKeysSet.add(SESSION);
            sKeysSet.add(INTENT);
            sKeysSet.add(VIA_GREEN);
            sKeysSet.add(SCENES);
            sKeysSet.add(SESSION_STATUS);
            sKeysSet.add(PREDICTED_SESSION_STATUS);
            sKeysSet.add(FEEDBACK_STATUS);
            sKeysSet.add(GROUND);
            sKeysSet.add(FEEDBACK_VALUE);
            sKeysSet.add(EXTEND_FIELD);
        }
    }

    /**
     * 经常使用意图表结构定义
     */
    public static final class EntitiesEasyAccess {
        /**
         * 系统数据库名称
         */
        public static final String TABLE_NAME = "entities_easy_access";
        /**
         * 当entities_easy_access表中的数量超过该数值的时候触发淘汰机制
         */
        public static final int ENTITIES_EASY_ACCESS_TTL_TRIGGER_NUM = 6000;

        /**
         * 淘汰之后，该表中剩余的数据量
         */
        public static final int ENTITIES_EASY_ACCESS_TTL_LEFT_NUM = 5000;
        /**
         * 主键id，数字自增标志
         */
        public static final String ID = "_id";
        /**
         * 时间戳
         */
        public static final String UNIX_TIME = "tm";
        /**
         * Nullable TEXT column.
         */
        public static final String ORIGIN_TEXT = "origText";
        /**
         * TEXT NOT NULL, as in the intention table.
         */
        public static final String INTENT = "intent";
        /**
         * Nullable TEXT column.
         */
        public static final String SCENES = "scenes";
        /**
         * Declared INTEGER NOT NULL, unlike score, which is declared REAL.
         */
        public static final String CONFIDENCE = "confidence";
        /**
         * 使用频次
         */
        public static final String FREQ = "freq";
        /**
         * 排序得分
         */
        public static final String SCORE = "score";
        /**
         * 聚类分组id
         */
        public static final String GROUP_ID = "groupId";
        /**
         * 扩展字段
         */
        public static final String EXTEND_FIELD = "extendField";

        /**
         * 构建表结构语句
         */
        public static final String SQL_TABLE_INFO = "entities_easy_access (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + UNIX_TIME + " INTEGER NOT NULL" +
                "," + ORIGIN_TEXT + " TEXT " +
                "," + INTENT + " TEXT NOT NULL" +
                "," + SCENES + " TEXT " +
                "," + CONFIDENCE + " INTEGER NOT NULL" +
                "," + FREQ + " INTEGER NOT NULL" +
                "," + SCORE + " REAL NOT NULL" +
                "," + GROUP_ID + " INTEGER NOT NULL" +
                ", " + EXTEND_FIELD + " TEXT" +
                ")";
        /**
         * Filled below with the ten column names of this table, from _id through extendField.
         */
        private static Set<String> sKeysSet = new HashSet<>();

        static {
            sKeysSet.add(ID);
            sKeysSet.add(UNIX_TIME);
            sKeysSet.add(ORIGIN_TEXT);
            sKeysSet.add(INTENT);
            sKeysSet.add(SCENES);
            sKeysSet.add(CONFIDENCE);
            sKeysSet.add(FREQ);
            sKeysSet.add(SCORE);
            sKeysSet.add(GROUP_ID);
            sKeysSet.add(EXTEND_FIELD);
        }
    }

}
