/*
 * Declares the billing operations the IAP code needs. Most come in two forms: one that blocks and
 * one that reports through a listener. The blocking forms declare BillingException for a failed
 * result and InterruptedException for a wait that is cut short. The async forms use the nested
 * listeners or library listener types. Setup, the purchase-update listener and dispose frame the
 * use of the other calls. PurchaseUpdate pairs a store purchase with the Transaction that started
 * it.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;

import com.android.billingclient.api.*;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.List;

public interface GoogleBillingClient {
    String getLibraryVersion();

    void startSetup(SetupListener listener);

    void setPurchasesUpdatedListener(PurchasesUpdatedListener listener);

    void setDeveloperProvidedBillingListener(DeveloperProvidedBillingListener listener);

    void dispose();

    void launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * Returns the details list directly, where the async form hands it to a ProductDetailsListener
     * together with the result.
     */
    List<ProductDetails> queryProductDetails(QueryProductDetailsParams params) throws BillingException, InterruptedException;

    void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsListener listener);

    /**
     * productType selects which kind of purchase is listed, e.g. BillingClient.ProductType.INAPP.
     */
    List<Purchase> queryPurchases(String productType) throws BillingException, InterruptedException;

    void queryPurchasesAsync(String productType, PurchasesResponseListener listener);

    void consume(ConsumeParams params) throws BillingException, InterruptedException;

    void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    void acknowledgePurchaseAsync(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    /**
     * The answer arrives as a BillingResult plus a boolean through
     * ExternalPaymentsAvailabilityListener.
     */
    void isExternalPaymentsAvailableAsync(ExternalPaymentsAvailabilityListener listener);

    void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsListener listener);

    interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    interface ProductDetailsListener {
        void onProductDetailsResult(BillingResult result, List<ProductDetails> productDetails);
    }

    interface ExternalPaymentsAvailabilityListener {
        void onAvailabilityResult(BillingResult result, boolean available);
    }

    /** Either may be null. */
    final class PurchaseUpdate {
        private final Purchase purchase;
        private final Transaction transaction;

        /**
         * Holds both references exactly as given, with no checks.
         */
        public PurchaseUpdate(Purchase purchase, Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        public Purchase getPurchase() { return purchase; }

        public Transaction getTransaction() { return transaction; }
    }
}
