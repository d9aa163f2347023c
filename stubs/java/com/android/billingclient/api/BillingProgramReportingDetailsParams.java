// Stand-in: Play Billing.
package com.android.billingclient.api;

public final class BillingProgramReportingDetailsParams {
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Ignores the program in this stub, unlike Play Billing, whose params keep it.
         */
        public Builder setBillingProgram(int program) { return this; }

        public BillingProgramReportingDetailsParams build() { return new BillingProgramReportingDetailsParams(); }
    }
}
