// Stand-in for the Play Billing library (com.android.billingclient.api): called members only; answers unpaid.
package com.android.billingclient.api;

public final class BillingProgramReportingDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setBillingProgram(int billingProgram) {
            return this;
        }

        public BillingProgramReportingDetailsParams build() {
            return new BillingProgramReportingDetailsParams();
        }
    }
}
