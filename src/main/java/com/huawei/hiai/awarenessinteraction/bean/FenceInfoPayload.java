/*
 * Gson target for fence register, unregister and trigger payloads. Each is decoded into one
 * FenceInfo with a type, an identifier and a list of key, value and type arguments. The toString
 * methods nest, so logging the payload prints the whole tree down to each argument.
 */
package com.huawei.hiai.awarenessinteraction.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 注册/解注册围栏返回结果以及围栏触发结果.
 *
 */
public class FenceInfoPayload {
    /**
     * Gson fills this field from either the fenceInfo key or the fenceStateInfo key, so both
     * payload shapes decode to the same object; it stays null when neither key is present.
     */
    @SerializedName(
            value = "fenceInfo",
            alternate = "fenceStateInfo")
    private FenceInfo fenceInfo;

    public FenceInfo getFenceInfo() {
        return fenceInfo;
    }

    @Override
    public String toString() {
        return "FenceInfoPayload{" + "fenceInfo=" + fenceInfo + '}';
    }

    public static class FenceInfo {
        @SerializedName("type")
        private String type;

        @SerializedName("identifier")
        private String identifier;

        /**
         * Null when the JSON has no args key, so callers of getArgs must handle that.
         */
        @SerializedName("args")
        private List<FenceArg> args;

        public List<FenceArg> getArgs() {
            return args;
        }

        public String getIdentifier() {
            return identifier;
        }

        @Override
        public String toString() {
            return "FenceInfo{"
                    + "type='"
                    + type
                    + '\''
                    + ", identifier='"
                    + identifier
                    + '\''
                    + ", args="
                    + args
                    + '}';
        }

        public static class FenceArg {
            @SerializedName("key")
            private String key;

            /**
             * Declared as Object so any JSON value type is accepted; the type field beside it is
             * only carried along and printed, and is not used to convert the value here.
             */
            @SerializedName("value")
            private Object value;

            @SerializedName("type")
            private String type;

            public String getKey() {
                return key;
            }

            public Object getValue() {
                return value;
            }

            @Override
            public String toString() {
                return "Args{"
                        + "key='"
                        + key
                        + '\''
                        + ", value="
                        + value
                        + ", type='"
                        + type
                        + '\''
                        + '}';
            }
        }
    }
}
