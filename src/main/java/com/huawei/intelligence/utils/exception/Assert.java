/*
 * Formats the message template only when a check fails, so passing args costs no formatting on
 * success. notNull just tests object != null through isTrue.
 */
package com.huawei.intelligence.utils.exception;

/**
 * Precondition checks that throw IntelligenceRuntimeException with the formatted message.
 */
public final class Assert {
    private Assert() {
    }

    public static void isTrue(boolean expression, String messageFmt, Object... args) {
        if (!expression) {
            throw new IntelligenceRuntimeException(IntelligenceRuntimeException.format(messageFmt, args));
        }
    }

    public static void notNull(Object object, String messageFmt, Object... args) {
        isTrue(object != null, messageFmt, args);
    }
}
