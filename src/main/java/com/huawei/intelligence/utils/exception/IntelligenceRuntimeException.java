/*
 * Unchecked exception whose varargs constructor builds its message through format.
 */
package com.huawei.intelligence.utils.exception;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Unchecked base of the intelligence modules' exceptions; the varargs form formats its message.
 */
public class IntelligenceRuntimeException extends RuntimeException {
    public IntelligenceRuntimeException() {
    }

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public IntelligenceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntelligenceRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * A call with a Throwable as the second argument picks the (String, Throwable) constructor,
     * not this one, because Java tries non-varargs overloads first.
     */
    public IntelligenceRuntimeException(String messageFmt, Object... args) {
        super(format(messageFmt, args));
    }

    /**
     * With no template or no args the template comes back untouched, null included. "id %s" with
     * "a" gives "id a". A template whose placeholders don't fit the args falls back to the raw
     * template instead of throwing.
     */
    static String format(String messageFmt, Object... args) {
        if (messageFmt == null || args == null || args.length == 0) {
            return messageFmt;
        }
        try {
            return String.format(Locale.ENGLISH, messageFmt, args);
        } catch (IllegalFormatException e) {
            return messageFmt;
        }
    }
}
