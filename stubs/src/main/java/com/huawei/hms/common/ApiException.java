/*
 * Stand-in for the HMS SDK's ApiException (com.huawei.hms.common, outside code): a failed call
 * with its status code.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
