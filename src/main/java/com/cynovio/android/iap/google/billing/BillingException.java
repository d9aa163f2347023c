/*
 * Carries a failed BillingResult; the message joins code and debug text, e.g. 6 and "x" give "6:
 * x".
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

public class BillingException extends Exception {
    private final BillingResult result;

    public BillingException(BillingResult result) {
        super(result.getResponseCode() + ": " + result.getDebugMessage());
        this.result = result;
    }

    public BillingResult getResult() {
        return result;
    }
}
