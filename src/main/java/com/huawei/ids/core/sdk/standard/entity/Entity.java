package com.huawei.ids.core.sdk.standard.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Entity class represents the entity, which provides udid and uid entity.
 */
public class Entity {
    @SerializedName(value = "udid")
    private String udid;

    @SerializedName(value = "uid")
    private String uid;

    /**
     * constructor
     *
     * @param builder input builder
     */
    protected Entity(Builder builder) {
        // The builder's values are copied once here, so later setter calls on the same builder do
        // not change this entity.
        this.udid = builder.udid;
        this.uid = builder.uid;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Builder is Builder class to build Entity.
     * This is an abstract class and not to be used directly
     * @param <T> input type
     */
    public abstract static class Builder<T extends Builder> {
        private String udid;

        private String uid;

        protected Builder() {
        }

        /**
         * This returns self() rather than this, so a chain keeps the subclass builder type and can
         * go on to subclass setters after udid or uid.
         */
        public T udid(String udid) {
            this.udid = udid;
            return self();
        }

        public T uid(String uid) {
            this.uid = uid;
            return self();
        }

        /**
         * To be implemented by derived classes
         *
         * @return generic reference
         */
        protected abstract T self();
    }
}
