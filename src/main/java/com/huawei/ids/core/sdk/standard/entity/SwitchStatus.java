package com.huawei.ids.core.sdk.standard.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * SwitchStatus class representing the switch status entity which holds the switch status related information.
 * This class is inherited from the Entity class.
 */
public class SwitchStatus extends Entity {
    /**
     * These keys match the SerializedName values, so the map uses the same names as the JSON form.
     */
    private static final String SOURCE = "source";

    private static final String SWITCH_NAME = "switchName";

    private static final String STATUS = "status";

    @SerializedName(value = "source")
    private String source;

    @SerializedName(value = "switchName")
    private String switchName;

    @SerializedName(value = "status")
    private String status;

    /**
     * Generate SwitchStatus entity from map.
     *
     * @param map map of data
     * @return SwitchStatus entity
     */
    public static SwitchStatus parseFromMap(Map<String, Object> map) {
        // source, switchName and status must all be present and non-null in the map. If one is
        // absent, get yields null and toString throws NullPointerException. Values of any type are
        // converted with toString, for example Boolean true becomes "true". udid and uid are not
        // read and stay null.
        return new Builder().source(map.get(SOURCE).toString())
                .switchName(map.get(SWITCH_NAME).toString())
                .status(map.get(STATUS).toString())
                .build();
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getSwitchName() {
        return switchName;
    }

    /**
     * Unlike FileInfo, all three fields have setters, so a SwitchStatus stays mutable after build.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    /**
     * set SwitchStatus
     *
     * @param builder builder
     */
    private SwitchStatus(Builder builder) {
        super(builder);
        this.source = builder.source;
        this.switchName = builder.switchName;
        this.status = builder.status;
    }

    /**
     * Builder is Builder class to build SwitchStatus.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Entity.Builder<Builder> {
        private String source;

        private String switchName;

        private String status;

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder switchName(String switchName) {
            this.switchName = switchName;
            return this;
        }

        /**
         * get SwitchStatus
         *
         * @return SwitchStatus
         */
        public SwitchStatus build() {
            return new SwitchStatus(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
