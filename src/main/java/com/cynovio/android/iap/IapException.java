/*
 * An Exception that carries an IapResult; the exception's message is the result's message, and the
 * cause may be null.
 */
package com.cynovio.android.iap;

public class IapException extends Exception {
    private final IapResult result;

    public IapException(IapResult result, Throwable cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IapResult getResult() { return result; }
}
