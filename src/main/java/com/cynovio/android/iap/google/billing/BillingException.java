package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/** A failed billing result. */
public class BillingException extends Exception {
    private final BillingResult result;

    public BillingException(BillingResult result) {
        super("Billing failed (code: " + result.getResponseCode() + ", message: " + result.getDebugMessage() + ")");
        this.result = result;
    }

    public BillingResult getResult() {
        return result;
    }
}
