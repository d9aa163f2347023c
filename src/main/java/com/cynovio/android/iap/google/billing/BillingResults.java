/*
 * Only a non-null result with code OK counts as success; null and every other response code count
 * as failure.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class BillingResults {
    public static boolean isSuccess(BillingResult result) {
        return result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }
}
