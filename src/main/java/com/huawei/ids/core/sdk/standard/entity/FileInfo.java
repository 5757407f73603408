/*
 * Carries metadata about one file (location, names, type, source, size, keys, summary, embedding
 * text and update time) along with the udid and uid inherited from Entity, with Gson mapping each
 * field to the JSON key named in its annotation. Instances are created only through
 * FileInfo.Builder, because the constructor is private: callers chain setters, including the
 * inherited udid and uid ones, then call build(), which copies the builder's current values into a
 * new object. After construction, only prefixName can be changed.
 */
package com.huawei.ids.core.sdk.standard.entity;

import com.google.gson.annotations.SerializedName;

/**
 * FileInfo class represents the file information entity which holds the file related information.
 * This class is inherited from the Entity class.
 */
public class FileInfo extends Entity {
    @SerializedName(value = "path")
    private String path;

    @SerializedName(value = "fullName")
    private String fullName;

    @SerializedName(value = "prefixName")
    private String prefixName;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "source")
    private String source;

    /**
     * Primitive long, so a FileInfo built without calling size() reports 0 rather than null, while
     * every String field here is null when unset.
     */
    @SerializedName(value = "size")
    private long size;

    @SerializedName(value = "nameKey")
    private String nameKey;

    @SerializedName(value = "contentKey")
    private String contentKey;

    @SerializedName(value = "summary")
    private String summary;

    @SerializedName(value = "embedding")
    private String embedding;

    /**
     * Kept as a String and copied exactly as given; this class applies no format check or parsing
     * to it.
     */
    @SerializedName(value = "lastUpdateTime")
    private String lastUpdateTime;

    /**
     * set FileInfo
     *
     * @param builder builder
     */
    private FileInfo(Builder builder) {
        // Lets Entity copy udid and uid from the same builder, so values set through the inherited
        // Entity.Builder methods reach the built object.
        super(builder);
        // Builder values are read once, at build time, so later changes to the builder do not
        // affect an already built FileInfo.
        this.path = builder.path;
        this.fullName = builder.fullName;
        this.prefixName = builder.prefixName;
        this.type = builder.type;
        this.source = builder.source;
        this.size = builder.size;
        this.nameKey = builder.nameKey;
        this.contentKey = builder.contentKey;
        this.summary = builder.summary;
        this.embedding = builder.embedding;
        this.lastUpdateTime = builder.lastUpdateTime;
    }

    public String getContentKey() {
        return contentKey;
    }

    public String getEmbedding() {
        return embedding;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getPath() {
        return path;
    }

    public String getPrefixName() {
        return prefixName;
    }

    public long getSize() {
        return size;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public String getType() {
        return type;
    }

    /**
     * The only setter; every other field is fixed once build() returns.
     */
    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    /**
     * Builder is Builder class to build FileInfo.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Entity.Builder<Builder> {
        private String path;

        private String fullName;

        private String prefixName;

        private String type;

        private String source;

        private long size;

        private String nameKey;

        private String contentKey;

        private String summary;

        private String embedding;

        private String lastUpdateTime;

        public Builder contentKey(String contentKey) {
            this.contentKey = contentKey;
            return this;
        }

        public Builder embedding(String embedding) {
            this.embedding = embedding;
            return this;
        }

        public Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        public Builder lastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public Builder nameKey(String nameKey) {
            this.nameKey = nameKey;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder prefixName(String prefixName) {
            this.prefixName = prefixName;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * get FileInfo
         *
         * @return FileInfo
         */
        public FileInfo build() {
            // Each call creates a separate FileInfo from the builder's current state, so one
            // builder can produce several objects. For example, path("a") then build(), then
            // path("b") then build(), gives two objects whose paths differ and whose other fields
            // are equal.
            return new FileInfo(this);
        }

        /**
         * Returning this lets the inherited udid() and uid() setters return FileInfo.Builder, so a
         * chain such as udid(x).path(y).build() still compiles.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
