package com.huawei.ids.core.sdk.standard.option;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * UserProfileOption class represents the option for user profile feature
 * and it holds the dataId, dimension information. This class is inherited from the Option class.
 */
public class UserProfileOption extends Option {
    @SerializedName(value = "dataId")
    private String dataId;

    @SerializedName(value = "dimensionSchema")
    private Map<String, String> dimensionSchema;

    @SerializedName(value = "value")
    private String value;

    private UserProfileOption(Builder builder) {
        super(builder);
        this.dataId = builder.dataId;
        // The map is stored by reference. Later changes the caller makes to the passed map show up
        // in this option and in its serialized form.
        this.dimensionSchema = builder.dimensionSchema;
        this.value = builder.value;
    }

    public String getDataId() {
        return dataId;
    }

    public Map<String, String> getDimensionSchema() {
        return dimensionSchema;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builder is Builder class to build UserProfileOption.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Option.Builder<Builder> {
        private String dataId;

        /**
         * Unlike UserProfile.Builder, this starts null. If dimensionSchema is never called,
         * getDimensionSchema returns null.
         */
        private Map<String, String> dimensionSchema;

        private String value;

        public Builder dataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        public Builder dimensionSchema(Map<String, String> dimensionSchema) {
            this.dimensionSchema = dimensionSchema;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        /**
         * build and return UserProfileOption
         *
         * @return UserProfileOption
         */
        public UserProfileOption build() {
            return new UserProfileOption(this);
        }

        /**
         * Returning this keeps inherited udid and uid calls typed as UserProfileOption.Builder.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
