package com.huawei.hms.common;

/**
 * Stand-in for the HMS SDK's API exception: a status code and a message.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
