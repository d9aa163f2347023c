/*
 * Holds a code and a message that never change after construction. Only code 0 counts as success,
 * so every other code is a failure, including the IapExceptions codes 1001 and up.
 */
package com.cynovio.android.iap;

/** Billing response codes are kept (0 success, 1 user canceled). */
public class IapResult {
    private final int code;
    private final String message;

    public IapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return code == 0; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IapResult(" + code + ", " + message + ")"; }
}
