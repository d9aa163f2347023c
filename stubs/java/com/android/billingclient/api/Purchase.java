// Stand-in: Play Billing.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Read from its JSON: orderId, productId, purchaseToken, purchaseState, acknowledged. */
public final class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException { json = new JSONObject(originalJson); }

    public String getOrderId() { return json.optString("orderId", null); }

    public String getPurchaseToken() { return json.optString("purchaseToken", null); }

    /**
     * Always gives one entry taken from productId, which is empty if absent. Play Billing also
     * reads a productIds array.
     */
    public List<String> getProducts() { return List.of(json.optString("productId")); }

    public int getPurchaseState() { return json.optInt("purchaseState"); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
