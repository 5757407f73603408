/*
 * Exception type that carries an IdsStatusCode beside the message and cause held by its parent;
 * every constructor except the no-argument one stores the given code.
 */
package com.huawei.ids.core.sdk;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Locale;

public class IdsException extends IntelligenceRuntimeException {
    private IdsStatusCode statusCode;

    public IdsException() {
    }

    /**
     * Returns null when the no-argument constructor was used or null was passed.
     */
    public IdsStatusCode getStatusCode() {
        return this.statusCode;
    }

    public IdsException(IdsStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public IdsException(IdsStatusCode statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public IdsException(IdsStatusCode statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public IdsException(IdsStatusCode statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }

    /**
     * Formats with Locale.ENGLISH, so number formatting does not follow the device locale; a call
     * with only a code and one string selects the plain-message constructor, so a '%' there is
     * left unformatted.
     */
    public IdsException(IdsStatusCode statusCode, String format, Object... args) {
        super(String.format(Locale.ENGLISH, format, args));
        this.statusCode = statusCode;
    }

    public IdsException(IdsStatusCode statusCode, Throwable cause, String format, Object... args) {
        super(String.format(Locale.ENGLISH, format, args), cause);
        this.statusCode = statusCode;
    }
}
