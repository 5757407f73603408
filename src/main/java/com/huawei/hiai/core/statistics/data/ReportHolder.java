/*
 * A generic mutable holder pairing two string fields with a payload of any type. The strings start
 * empty and are never null unless set to null.
 */
package com.huawei.hiai.core.statistics.data;

public class ReportHolder<T> {
    private String first;
    private String second;
    /**
     * Left null by the constructor; getPayload returns null until setPayload is called.
     */
    private T payload;

    public ReportHolder() {
        first = "";
        second = "";
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public T getPayload() {
        return payload;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
