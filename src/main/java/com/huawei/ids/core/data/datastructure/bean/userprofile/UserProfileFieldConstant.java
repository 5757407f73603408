/*
 * Defines the string keys and fixed value sets shared across the profile classes: the field keys
 * read by ReducedUserProfile.parseFromMap, the dimension keys used inside StructuredUserProfile
 * content maps, the value-schema names, and the standard recent-day and weekday lists with their
 * sizes.
 */
package com.huawei.ids.core.data.datastructure.bean.userprofile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述 UserProfileFieldConstant类
 *
 */
public class UserProfileFieldConstant {
    /**
     * These six keys are the ones ReducedUserProfile.parseFromMap looks up in its input map; VALUE
     * is also the key UserProfileContent uses for its value.
     */
    public static final String DATA_ID = "dataId";

    public static final String UDID = "udid";

    public static final String UID = "uid";

    public static final String VALUE = "value";

    public static final String DATA_VERSION = "dataVersion";

    public static final String UPDATE_TIME = "updateTime";

    /**
     * 默认数据版本
     */
    public static final String DATA_VERSION_VALUE = "1";

    /**
     * 标准画像聚合数据类型
     */
    public static final String STANDARD_USER_PROFILE_DATATYPE = "t_ids_standard_user_profile";

    public static final String DIMENSION = "Dimension";

    public static final String DIMENSION_DATATYPE = "dataType";

    public static final String DIMENSION_LEARNING_KEY = "learningKey";

    public static final String DIMENSION_SOURCE = "source";

    public static final String DIMENSION_SPATIAL = "spatial";

    /**
     * DIMENSION_TIME has the same string as VALUE_SCHEMA_TIME below, so comparing a raw string
     * against "time" matches both constants.
     */
    public static final String DIMENSION_TIME = "time";

    public static final String DIMENSION_TIME_RECENT_DAY = "timeRecentDay";

    public static final String DIMENSION_TIME_WORK_DAY = "timeWorkDay";

    public static final String DIMENSION_TIME_WEEK = "timeWeek";

    public static final String VALUE_SCHEMA_COUNT = "count";

    public static final String VALUE_SCHEMA_COUNT_INTERVAL = "countInterval";

    public static final String VALUE_SCHEMA_TIME = "time";

    public static final String VALUE_SCHEMA_TIME_INTERVAL = "timeInterval";

    public static final String VALUE_SCHEMA_BOOL = "bool";

    public static final String VALUE_SCHEMA_LEVEL = "level";

    public static final String VALUE_SCHEMA_DURATION = "duration";

    public static final String SCHEMA_UNKNOWN = "unknown";

    /**
     * 画像标准近N天取值
     */
    public static final List<String> STANDARD_TIME_RECENT_DAY = Collections.unmodifiableList(
            Arrays.asList("1", "3", "7", "14", "30", "60", "90", "180"));

    /**
     * Computed from the list at class initialisation, so it is 8 and follows any change to the
     * list literal.
     */
    public static final int STANDARD_TIME_RECENT_DAY_SIZE = STANDARD_TIME_RECENT_DAY.size();

    /**
     * 画像标准周一到周日的取值
     */
    public static final List<String> STANDARD_TIME_WEEK = Collections.unmodifiableList(
            Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
    /**
     * Likewise 7, one per entry from "1" to "7".
     */
    public static final int STANDARD_TIME_WEEK_SIZE = STANDARD_TIME_WEEK.size();
}
