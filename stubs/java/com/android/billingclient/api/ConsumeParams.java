// Stand-in: Play Billing.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return purchaseToken; }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();

        /**
         * build never checks the token, while Play Billing's throws when it is unset.
         */
        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }

        public ConsumeParams build() { return p; }
    }
}
