package com.huawei.ids.core.sdk.standard.option;

import com.google.gson.annotations.SerializedName;

/**
 * SwitchStatusOption class represents the switch status feature which holds
 * the switch status related information(source, switch name).
 */
public class SwitchStatusOption extends Option {
    /**
     * No setters exist, so unlike SwitchStatus these fields are fixed after build.
     */
    @SerializedName(value = "source")
    private String source;

    @SerializedName(value = "switchName")
    private String switchName;

    /**
     * Only the Builder can create an instance. udid and uid come from the shared Option builder
     * part.
     */
    private SwitchStatusOption(Builder builder) {
        super(builder);
        this.source = builder.source;
        this.switchName = builder.switchName;
    }

    public String getSource() {
        return source;
    }

    public String getSwitchName() {
        return switchName;
    }

    /**
     * Builder is Builder class to build SwitchStatusOption.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Option.Builder<Builder> {
        private String source;

        private String switchName;

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder switchName(String switchName) {
            this.switchName = switchName;
            return this;
        }

        /**
         * build and return SwitchStatusOption
         *
         * @return SwitchStatusOption
         */
        public SwitchStatusOption build() {
            return new SwitchStatusOption(this);
        }

        /**
         * Returning this keeps inherited udid and uid calls typed as SwitchStatusOption.Builder.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
