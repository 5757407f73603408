package com.huawei.ids.core.sdk.standard.option;

import com.google.gson.annotations.SerializedName;

/**
 * FileInfoOption class represents file information option which holds the file
 * information related options. This class is inherited from Option class.
 */
public class FileInfoOption extends Option {
    /**
     * No setters exist, so every field is fixed once built.
     */
    @SerializedName(value = "relatedText")
    private String relatedText;

    @SerializedName(value = "relatedMode")
    private String relatedMode;

    @SerializedName(value = "path")
    private String path;

    @SerializedName(value = "pathKeyPrefix")
    private String pathKeyPrefix;

    /**
     * Set FileInfoOption
     *
     * @param builder builder
     */
    private FileInfoOption(Builder builder) {
        // udid and uid are taken from the Option.Builder part of this builder.
        super(builder);
        this.relatedText = builder.relatedText;
        this.relatedMode = builder.relatedMode;
        this.path = builder.path;
        this.pathKeyPrefix = builder.pathKeyPrefix;
    }

    public String getPath() {
        return path;
    }

    public String getPathKeyPrefix() {
        return pathKeyPrefix;
    }

    public String getRelatedMode() {
        return relatedMode;
    }

    public String getRelatedText() {
        return relatedText;
    }

    /**
     * Builder is Builder class to build FileInfoOption.
     * This class is a public static Builder class.
     *
     */
    public static class Builder extends Option.Builder<Builder> {
        private String relatedText;

        private String relatedMode;

        private String path;

        private String pathKeyPrefix;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder pathKeyPrefix(String pathKeyPrefix) {
            this.pathKeyPrefix = pathKeyPrefix;
            return this;
        }

        public Builder relatedMode(String relatedMode) {
            this.relatedMode = relatedMode;
            return this;
        }

        public Builder relatedText(String relatedText) {
            this.relatedText = relatedText;
            return this;
        }

        /**
         * build and return FileInfoOption
         *
         * @return FileInfoOption
         */
        public FileInfoOption build() {
            // No field is required, and any field left unset stays null.
            return new FileInfoOption(this);
        }

        /**
         * Returning this types the inherited udid and uid setters as FileInfoOption.Builder, so a
         * chain can continue with path or relatedText.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
