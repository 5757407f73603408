/*
 * Stand-in for the device framework's exception thrown when an extension API is absent.
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
