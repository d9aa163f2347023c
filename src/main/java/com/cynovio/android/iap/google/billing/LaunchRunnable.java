package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapLog;

/**
 * Runs on the UI thread. Only a failed launch is reported here. A successful launch reports its
 * outcome later through onPurchasesUpdated.
 */
class LaunchRunnable implements Runnable {
    final LaunchFlowCallback callback;

    LaunchRunnable(LaunchFlowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BillingResult billingResult = callback.outer.client.launchBillingFlow(callback.activity, callback.params);

        IapLog.d("GoogleBillingClientImpl", "launchBillingFlow result: " + billingResult.getResponseCode() + ", debugMessage: " + billingResult.getDebugMessage());

        if (BillingResults.isFailure(billingResult)) {
            callback.outer.notifyPurchasesUpdated(billingResult, null);
        }
    }
}
