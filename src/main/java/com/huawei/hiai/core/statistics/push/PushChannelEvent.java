/*
 * A mutable record of one push channel event: its from and to endpoints and a result code, all
 * strings and all null until set. PushChannelReporter copies these three into its report.
 */
package com.huawei.hiai.core.statistics.push;

public class PushChannelEvent {
    private String from;

    private String to;

    private String resultCode;

    public String getFrom() {
        return from;
    }


    public String getResultCode() {
        return resultCode;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
