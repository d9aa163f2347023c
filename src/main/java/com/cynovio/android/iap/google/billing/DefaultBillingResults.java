/*
 * Three prebuilt results. OK passes BillingResults.isSuccess, while CLIENT_NOT_READY, which uses
 * the SERVICE_DISCONNECTED code, and NULL_RESPONSE, which uses ERROR, both fail it.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

public final class DefaultBillingResults {
    public static final BillingResult OK = of(BillingResponseCode.OK, "OK");
    public static final BillingResult CLIENT_NOT_READY = of(BillingResponseCode.SERVICE_DISCONNECTED, "Client not ready.");
    public static final BillingResult NULL_RESPONSE = of(BillingResponseCode.ERROR, "Null response.");

    private static BillingResult of(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
