// Stand-in for the Play Billing library (com.android.billingclient.api): called members only; answers unpaid.
package com.android.billingclient.api;

public interface BillingProgramAvailabilityListener {
    void onBillingProgramAvailabilityResponse(BillingResult result, BillingProgramAvailabilityDetails details);
}
