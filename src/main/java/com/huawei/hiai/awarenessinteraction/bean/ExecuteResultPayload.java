/*
 * Gson target for the executeCommandResult payload, holding a numeric result code and an extra
 * string under executeResult.
 */
package com.huawei.hiai.awarenessinteraction.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 命令的执行结果，如注册围栏成功/失败
 *
 */
public class ExecuteResultPayload {
    @SerializedName("executeResult")
    private ExecuteResult executeResult;

    public static class ExecuteResult {
        @SerializedName("code")
        private int code;

        @SerializedName("extra")
        private String extra;
    }
}
