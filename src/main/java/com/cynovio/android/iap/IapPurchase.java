/*
 * Reads a purchase from the server's JSON object on demand, with no parsing up front. Text getters
 * return null when a key is missing or holds JSON null; the numeric getters give 0 when a key is
 * missing. Subclasses share the same json and text helper to add their own fields.
 */
package com.cynovio.android.iap;

import org.json.JSONObject;

/** A purchase record of the IAP server. */
public class IapPurchase {
    /**
     * Protected so that subclasses can read keys the base getters do not cover.
     */
    protected final JSONObject json;

    public IapPurchase(JSONObject json) { this.json = json; }

    /**
     * Other value types come back as text, e.g. "paymentSeq": 42 reads as "42".
     */
    protected String text(String key) { return json.isNull(key) ? null : json.optString(key); }

    public String getStoreCode() { return text("storeCode"); }
    public String getPaymentId() { return text("paymentId"); }
    public String getOriginalPaymentId() { return text("originalPaymentId"); }
    public String getPaymentSequence() { return text("paymentSeq"); }
    public String getProductId() { return text("productId"); }
    public String getProductSeq() { return text("productSeq"); }
    public String getProductType() { return text("productType"); }
    public String getUserId() { return text("userId"); }
    /**
     * Read as a double and narrowed to float; a missing price reads as 0.
     */
    public float getPrice() { return (float) json.optDouble("price", 0); }
    public String getPriceCurrencyCode() { return text("priceCurrencyCode"); }
    public String getPurchaseToken() { return text("purchaseToken"); }
    public String getAccessToken() { return text("accessToken"); }
    public String getPurchaseType() { return text("purchaseType"); }
    /**
     * A missing key reads as 0; the same holds for expiryTime.
     */
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public long getExpiryTime() { return json.optLong("expiryTime"); }
    public String getDeveloperPayload() { return text("developerPayload"); }
    public String getGamebasePayload() { return text("gamebasePayload"); }
}
