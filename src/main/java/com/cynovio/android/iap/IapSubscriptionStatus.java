/*
 * Builds a subscription status in two parts. The builder's setters gather values into a map that
 * becomes the JSON object the IapPurchase getters read, so a status reads like any purchase
 * record. Extras are handled apart: they arrive as a string and are parsed into their own object
 * in build, not stored in the main JSON. The builder has no setter for purchaseToken or
 * gamebasePayload, so those getters return null on a built status.
 */
package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IapSubscriptionStatus extends IapPurchase {
    /**
     * Stays null unless the builder was given an extras string.
     */
    private JSONObject extras;

    /**
     * Private so that only Builder.build creates instances.
     */
    private IapSubscriptionStatus(JSONObject json) { super(json); }

    public static Builder newBuilder() { return new Builder(); }

    /**
     * A missing status code reads as 0.
     */
    public int getStatusCode() { return json.optInt("statusCode"); }

    public String getStatusDescription() { return text("statusDescription"); }

    public String getSubscriptionManagementPageUrl() { return text("subscriptionManagementPageUrl"); }

    public JSONObject getExtras() { return extras; }

    public static final class Builder {
        /**
         * Setting the same key twice keeps the last value.
         */
        private final Map<String, Object> values = new HashMap<>();
        private String extras;

        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setStoreCode(String v) { return set("storeCode", v); }
        public Builder setPaymentId(String v) { return set("paymentId", v); }
        public Builder setOriginalPaymentId(String v) { return set("originalPaymentId", v); }
        public Builder setPaymentSequence(String v) { return set("paymentSeq", v); }
        public Builder setProductId(String v) { return set("productId", v); }
        public Builder setProductSeq(String v) { return set("productSeq", v); }
        public Builder setProductType(String v) { return set("productType", v); }
        public Builder setUserId(String v) { return set("userId", v); }
        /**
         * Stored as a float; getPrice reads it back through optDouble.
         */
        public Builder setPrice(float v) { return set("price", v); }
        public Builder setPriceCurrencyCode(String v) { return set("priceCurrencyCode", v); }
        public Builder setAccessToken(String v) { return set("accessToken", v); }
        public Builder setPurchaseType(String v) { return set("purchaseType", v); }
        public Builder setPurchaseTime(long v) { return set("purchaseTime", v); }
        public Builder setExpiryTime(long v) { return set("expiryTime", v); }
        public Builder setDeveloperPayload(String v) { return set("developerPayload", v); }
        public Builder setStatusCode(int v) { return set("statusCode", v); }
        public Builder setStatusDescription(String v) { return set("statusDescription", v); }
        public Builder setSubscriptionManagementPageUrl(String v) { return set("subscriptionManagementPageUrl", v); }
        public Builder setExtras(String v) { extras = v; return this; }

        /** Extras arrive as a JSON string. */
        public IapSubscriptionStatus build() throws JSONException {
            // Building happens in two steps: the collected values become the JSON the getters
            // read, and then extras are parsed and set apart.
            IapSubscriptionStatus status = new IapSubscriptionStatus(new JSONObject(values));
            // Extras text that is not a JSON object, e.g. "[1]" or "abc", makes build throw
            // JSONException, and no status is returned.
            status.extras = extras == null ? null : new JSONObject(extras);
            return status;
        }
    }
}
