// Stand-in for the Play Billing library (com.android.billingclient.api): called members only; answers unpaid.
package com.android.billingclient.api;

public interface BillingProgramReportingDetailsListener {
    void onCreateBillingProgramReportingDetailsResponse(BillingResult result, BillingProgramReportingDetails details);
}
