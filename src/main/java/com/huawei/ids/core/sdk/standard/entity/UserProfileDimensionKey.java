package com.huawei.ids.core.sdk.standard.entity;

/**
 * UserProfileDimensionKey Enum represents the dimension key used for user profile creation
 */
public enum UserProfileDimensionKey {
    /**
     * TIME_DIMENSION = timeDimension
     * SOURCE_DIMENSION = sourceDimension
     * SPATIAL_DIMENSION = spatialDimension
     * DATA_TYPE_DIMENSION = dataTypeDimension
     * LEARNING_KEY_DIMENSION = learningKeyDimension
     */
    TIME_DIMENSION("timeDimension"),
    SOURCE_DIMENSION("sourceDimension"),
    SPATIAL_DIMENSION("spatialDimension"),
    DATA_TYPE_DIMENSION("dataTypeDimension"),
    LEARNING_KEY_DIMENSION("learningKeyDimension");

    private String dimensionKey;

    /**
     * These strings become the keys in UserProfile dimension schema maps. Changing one changes the
     * stored and serialized key. They must stay distinct, or two add methods would overwrite each
     * other.
     */
    UserProfileDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }
}
