package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.IapPurchase;

import org.json.JSONObject;

/** A subscription status from the IAP server: a purchase record with status and extras. */
public class MobillSubscriptionStatus extends IapPurchase {
    public MobillSubscriptionStatus(JSONObject json) { super(json); }

    public String getSubscriptionStatus() { return text("subscriptionStatus"); }

    /** The extras as a JSON string. */
    public String getExtras() { return text("extras"); }
}
