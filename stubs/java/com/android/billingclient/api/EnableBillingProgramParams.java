// Stand-in: Play Billing.
package com.android.billingclient.api;

public final class EnableBillingProgramParams {
    public static Builder newBuilder() { return new Builder(); }

    /**
     * Each setter here ignores its argument, unlike Play Billing's, which keep it in the params.
     */
    public static final class Builder {
        public Builder setBillingProgram(int program) { return this; }

        public Builder setDeveloperProvidedBillingListener(DeveloperProvidedBillingListener listener) { return this; }

        public EnableBillingProgramParams build() { return new EnableBillingProgramParams(); }
    }
}
