package com.huawei.ids.core.sdk.standard.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * UserProfile class represents the user profile which holds the content
 * and dimension information. This class is inherited from the Entity class.
 */
public class UserProfile extends Entity {
    @SerializedName(value = "dataId")
    private String dataId;

    @SerializedName(value = "dimensionSchema")
    private Map<String, String> dimensionSchema;

    @SerializedName(value = "schemaId")
    private String schemaId;

    @SerializedName(value = "valueSchema")
    private String valueSchema;

    @SerializedName(value = "value")
    private String value;

    /**
     * Set UserProfile entity.
     *
     * @param builder builder
     */
    private UserProfile(Builder builder) {
        super(builder);
        this.dataId = builder.dataId;
        // The map is shared, not copied. Entries added on the builder after build() also appear in
        // this profile, and a second build shares the same map.
        this.dimensionSchema = builder.dimensionSchema;
        this.schemaId = builder.schemaId;
        this.valueSchema = builder.valueSchema;
        this.value = builder.value;
    }

    public String getDataId() {
        return dataId;
    }

    /**
     * This returns the stored map itself, so a caller's changes modify this profile.
     */
    public Map<String, String> getDimensionSchema() {
        return dimensionSchema;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public String getValue() {
        return value;
    }

    public String getValueSchema() {
        return valueSchema;
    }

    /**
     * This replaces the whole map, and it may be set to null, after which getDimensionSchema
     * returns null.
     */
    public void setDimensionSchema(Map<String, String> dimensionSchema) {
        this.dimensionSchema = dimensionSchema;
    }

    /**
     * Builder is Builder class to build UserProfile.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Entity.Builder<Builder> {
        private String dataId;

        /**
         * The builder starts with an empty HashMap so the add methods can put without a null
         * check. A builder with no add calls yields an empty map, never null.
         */
        private Map<String, String> dimensionSchema = new HashMap<>();

        private String schemaId;

        private String valueSchema;

        private String value;

        public Builder dataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        /**
         * Add dataType value in the dimension schema
         *
         * @param dataType data information
         * @return this builder
         */
        public Builder addDataType(String dataType) {
            // Each add method writes under a fixed enum key. Calling it again replaces the earlier
            // value, since the map keeps one value per key.
            dimensionSchema.put(
                    UserProfileDimensionKey.DATA_TYPE_DIMENSION.getDimensionKey(), dataType);
            return this;
        }

        /**
         * Any key is accepted, including the enum key strings. This can overwrite a value set by
         * addTime or the others, and the reverse, so the last call wins.
         */
        public Builder addDimensionSchema(String key, String value) {
            dimensionSchema.put(key, value);
            return this;
        }

        /**
         * Add learningKey value in the dimension schema
         *
         * @param learningKey learning key information
         * @return this builder
         */
        public Builder addLearningKey(String learningKey) {
            dimensionSchema.put(
                    UserProfileDimensionKey.LEARNING_KEY_DIMENSION.getDimensionKey(), learningKey);
            return this;
        }

        /**
         * Add sourceValue value in the dimension schema
         *
         * @param sourceValue source information
         * @return this builder
         */
        public Builder addSource(String sourceValue) {
            dimensionSchema.put(
                    UserProfileDimensionKey.SOURCE_DIMENSION.getDimensionKey(), sourceValue);
            return this;
        }

        /**
         * Add spatial value in the dimension schema
         *
         * @param spatial spatial information
         * @return this builder
         */
        public Builder addSpatial(String spatial) {
            dimensionSchema.put(
                    UserProfileDimensionKey.SPATIAL_DIMENSION.getDimensionKey(), spatial);
            return this;
        }

        /**
         * Add timeValue value in the dimension schema
         *
         * @param timeValue time information
         * @return this builder
         */
        public Builder addTime(String timeValue) {
            dimensionSchema.put(
                    UserProfileDimensionKey.TIME_DIMENSION.getDimensionKey(), timeValue);
            return this;
        }

        public Builder schemaId(String schemaId) {
            this.schemaId = schemaId;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder valueSchema(String valueSchema) {
            this.valueSchema = valueSchema;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
