/*
 * Standard request payload that Gson serializes. It holds a method, a request id, a caller, the
 * data entities and the options. The constructor is private and only getters are generated, so
 * instances come only from Builder and cannot be changed afterward through this class. Builder
 * setters can be called in any order. Fields that are never set stay null.
 */
package com.huawei.ids.core.sdk.standard;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.standard.entity.Entity;
import com.huawei.ids.core.sdk.standard.option.Option;

import lombok.Getter;

import java.util.List;

/**
 * ids标准请求数据
 *
 **/
@Getter
public class StandardData<T extends Entity, R extends Option> {
    @SerializedName("method")
    private String method;

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("caller")
    private String caller;

    @SerializedName("dataEntity")
    private List<T> dataEntity;

    @SerializedName("options")
    private List<R> options;

    /**
     * Copies references, so the lists are shared with the builder and with any list the caller
     * still holds.
     */
    private StandardData(Builder builder) {
        this.requestId = builder.requestId;
        this.caller = builder.caller;
        this.method = builder.method;
        this.dataEntity = builder.dataEntity;
        this.options = builder.options;
    }

    public static class Builder<T extends Entity, R extends Option> {

        private String method;
        private String requestId;
        private String caller;
        private List<T> dataEntity;
        private List<R> options;

        /**
         * Returns the raw Builder type, so a chain started on a typed builder continues without
         * its type parameters.
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder caller(String caller) {
            this.caller = caller;
            return this;
        }

        public Builder dataEntity(List<T> dataEntity) {
            this.dataEntity = dataEntity;
            return this;
        }

        public Builder options(List<R> options) {
            this.options = options;
            return this;
        }

        /**
         * Can be called repeatedly; each call creates a new instance from the builder's current
         * values.
         */
        public StandardData<T, R> build() {
            return new StandardData<>(this);
        }
    }
}
