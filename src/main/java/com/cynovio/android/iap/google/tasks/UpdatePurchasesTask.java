/*
 * Turns a batch of purchase updates from the billing client into a list of purchase results for
 * the current user. call() first logs the update and reports the overall outcome. A failed result
 * closes the related purchase transactions, as canceled for code 1 and as failed otherwise, and
 * yields a single failure entry; a null update list yields a single error entry. Otherwise each
 * non-null purchase is handled by its state, converted, and kept only if it belongs to this task's
 * user.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.IapServiceApi;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that notifies updated purchases.
 */
public class UpdatePurchasesTask extends GoogleIapTask<List<IapPurchaseResult>> {
    /**
     * Overall outcome of the billing update; if it failed, the update list is never walked
     * purchase by purchase.
     */
    private final IapResult result;
    /**
     * May be null; each entry pairs a purchase with the transaction, if any, attached to it.
     */
    private final List<GoogleBillingClient.PurchaseUpdate> updatedPurchases;

    public UpdatePurchasesTask(GoogleBillingClient billingClient, IapServiceApi serviceApi,
            IapResult result, List<GoogleBillingClient.PurchaseUpdate> updatedPurchases) {
        super(billingClient, "UPDATE_PURCHASES", serviceApi);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Same as the public constructor but also hands the given audit logger to the base task.
     */
    UpdatePurchasesTask(GoogleBillingClient billingClient, IapServiceApi serviceApi, AuditLogger auditLogger,
            IapResult result, List<GoogleBillingClient.PurchaseUpdate> updatedPurchases) {
        super(billingClient, "UPDATE_PURCHASES", serviceApi, auditLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Reports cancellation only for updates whose transaction is a PurchaseTransaction; other or
     * null transactions are skipped, and a null list does nothing.
     */
    private void cancelTransactions(List<GoogleBillingClient.PurchaseUpdate> updates) {
        if (updates != null) {
            for (GoogleBillingClient.PurchaseUpdate update : updates) {
                Transaction transaction = update.getTransaction();
                if (transaction instanceof PurchaseTransaction) {
                    onTransactionCanceled(((PurchaseTransaction) transaction).getTransactionId());
                }
            }
        }
    }

    /**
     * Mirrors cancelTransactions but reports each PurchaseTransaction as failed rather than
     * canceled.
     */
    private void failTransactions(List<GoogleBillingClient.PurchaseUpdate> updates) {
        if (updates != null) {
            for (GoogleBillingClient.PurchaseUpdate update : updates) {
                Transaction transaction = update.getTransaction();
                if (transaction instanceof PurchaseTransaction) {
                    onTransactionFailed(((PurchaseTransaction) transaction).getTransactionId());
                }
            }
        }
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the purchases updating task.\n" +
                                  "resultCode: " + result.getCode() + "\n" +
                                  "resultMessage: " + result.getMessage() + "\n" +
                                  "updatedPurchases: " + updatedPurchases);

        // Summary sent with the success or failure report; a null list counts as 0, so result code
        // 1 with two updates ends in "2 purchases).".
        String message = "Update purchase(code: " + result.getCode() + ", " +
                         "message: " + result.getMessage() + ", " +
                         (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";

        List<IapPurchaseResult> results = new ArrayList<>();

        if (result.isFailure()) {
            IapException exception = IapExceptions.newException(result);

            reportFailure("UPDATE_PURCHASES", message, exception);

            // Code 1 cancels the linked transactions and every other failure code fails them;
            // either way the caller gets one result wrapping the failed outcome.
            if (result.getCode() == 1) {
                cancelTransactions(updatedPurchases);
            } else {
                failTransactions(updatedPurchases);
            }

            results.add(new IapPurchaseResult(result));
            return results;
        }

        // A successful outcome without a list is still reported as a failure and returned as a
        // single error entry.
        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;

            reportFailure("UPDATE_PURCHASES", message, exception);

            results.add(new IapPurchaseResult(exception));
            return results;
        }

        reportSuccess("UPDATE_PURCHASES", message);

        for (GoogleBillingClient.PurchaseUpdate updatedPurchase : updatedPurchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + updatedPurchase);

            Purchase purchase = updatedPurchase.getPurchase();
            // Updates without a purchase are skipped and add nothing to the results.
            if (purchase == null) {
                continue;
            }

            // State handling runs before the user check below, so it also runs for purchases that
            // are later filtered out.
            if (PurchaseUtil.State.isPending(purchase)) {
                handlePendingPurchase(purchase);
            } else if (PurchaseUtil.State.isPurchased(purchase)) {
                handlePurchasedPurchase(purchase);
            } else {
                handleUnspecifiedPurchase(purchase);
            }

            Transaction txn = updatedPurchase.getTransaction();
            try {
                IapPurchase iapPurchase = toIapPurchase(purchase, txn);
                // Purchases owned by another user are dropped without a result.
                if (!iapPurchase.getUserId().equals(getUserId())) {
                    continue;
                }
                results.add(new IapPurchaseResult(IapResults.SUCCESS, iapPurchase));
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + e);
                // A conversion error is returned only when the update carries a transaction;
                // otherwise it is only logged.
                if (txn == null) {
                    continue;
                }
                results.add(new IapPurchaseResult(e));
            }
        }

        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + results);

        // May be empty when every update was skipped or filtered.
        return results;
    }
}
