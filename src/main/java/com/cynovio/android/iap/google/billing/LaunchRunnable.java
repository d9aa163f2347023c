/*
 * Performs the actual launchBillingFlow on the UI thread for a LaunchFlowCallback. A missing
 * client or a failed launch is reported through the outer object's purchases-updated listener.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapLog;

class LaunchRunnable implements Runnable {
    final LaunchFlowCallback callback;

    LaunchRunnable(LaunchFlowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // dispose may have cleared the client after the setup callback posted this runnable.
        BillingClient client = callback.outer.client;
        if (client == null) {
            callback.outer.notifyPurchasesUpdated(DefaultBillingResults.CLIENT_NOT_READY, null);
            return;
        }
        BillingResult billingResult = client.launchBillingFlow(callback.activity, callback.params);

        IapLog.d("GoogleBillingClientImpl", "launchBillingFlow result: " + billingResult.getResponseCode() + ", debugMessage: " + billingResult.getDebugMessage());

        // A successful launch reports nothing here; the purchase outcome arrives later through the
        // library's call to onPurchasesUpdated.
        if (BillingResults.isFailure(billingResult)) {
            callback.outer.notifyPurchasesUpdated(billingResult, null);
        }
    }
}
