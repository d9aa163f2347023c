/*
 * Continues a launchBillingFlow call after the connection step. A failure or a missing client goes
 * to the outer object's purchases-updated listener; otherwise the launch is posted to the UI
 * thread through LaunchRunnable.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.UiThreadHelper;

class LaunchFlowCallback implements GoogleBillingClientImpl.SetupCallback {
    final GoogleBillingClientImpl outer;
    final Activity activity;
    final BillingFlowParams params;

    LaunchFlowCallback(GoogleBillingClientImpl outer, Activity activity, BillingFlowParams params) {
        this.outer = outer;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onSetupResult(BillingResult result) {
        if (BillingResults.isFailure(result)) {
            outer.notifyPurchasesUpdated(result, null);
            return;
        }
        if (outer.client == null) {
            outer.notifyPurchasesUpdated(DefaultBillingResults.CLIENT_NOT_READY, null);
            return;
        }
        // The client is checked again inside LaunchRunnable, because dispose may clear it before
        // the posted runnable runs.
        UiThreadHelper.runOnUiThread(new LaunchRunnable(this));
    }
}
