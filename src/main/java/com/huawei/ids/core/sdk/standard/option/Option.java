package com.huawei.ids.core.sdk.standard.option;

import com.google.gson.annotations.SerializedName;

/**
 * option class represents the option, which provides udid and uid option.
 */
public class Option {
    @SerializedName(value = "udid")
    private String udid;

    @SerializedName(value = "uid")
    private String uid;

    /**
     * Subclasses pass their own builder here, and udid and uid are copied from it once.
     */
    protected Option(Builder builder) {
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
     * Builder is Builder class to build Option.
     * This is an abstract class and not to be used directly
     * @param <T> input type
     */
    protected abstract static class Builder<T extends Builder> {
        /**
         * This Builder is protected. Outside callers reach udid and uid only through a public
         * subclass builder.
         */
        private String udid;

        private String uid;

        /**
         * This returns self() so the chain keeps the concrete subclass builder type.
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
