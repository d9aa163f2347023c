/*
 * Carries a failed send's code and text both in its message, as in "3: HTTP 401", and as a
 * LoggingResult marked unsuccessful.
 */
package com.cynovio.android.logger.api;

/**
 * A failed send, with its code (see {@link LoggingClient}).
 */
public class LoggingException extends Exception {
    private final LoggingResult result;

    public LoggingException(int code, String message) {
        super(code + ": " + message);
        result = new LoggingResult(code, message);
    }

    public LoggingResult getResult() {
        return result;
    }
}
