/*
 * A purchase record that adds subscriptionStatus and extras, both read as text; a missing key or
 * JSON null gives null.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.IapPurchase;

import org.json.JSONObject;

public class MobillSubscriptionStatus extends IapPurchase {
    public MobillSubscriptionStatus(JSONObject json) { super(json); }

    public String getSubscriptionStatus() { return text("subscriptionStatus"); }

    public String getExtras() { return text("extras"); }
}
