/*
 * Base for billing tasks that run as a Callable and return T. It holds the billing client, a task
 * name used as the log tag, the server API and an audit logger. Subclasses call its helpers to
 * handle each purchase state and to verify a purchase with the server. Verifying also closes the
 * purchase's transaction: as PURCHASED when the server accepts it, as FAILED when the server
 * rejects it. Ending a transaction removes it from PurchaseTransaction's open map and writes an
 * audit line.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.*;
import com.cynovio.android.iap.*;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.IapServiceApi;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.concurrent.Callable;

public abstract class GoogleIapTask<T> implements Callable<T> {
    private final GoogleBillingClient billingClient;
    private final String taskName;
    private final IapServiceApi serviceApi;
    private final AuditLogger auditLogger;

    protected GoogleIapTask(GoogleBillingClient billingClient, String taskName, IapServiceApi serviceApi) {
        // Uses a new AuditLogger when the subclass does not pass one.
        this(billingClient, taskName, serviceApi, new AuditLogger());
    }

    protected GoogleIapTask(GoogleBillingClient billingClient, String taskName, IapServiceApi serviceApi, AuditLogger auditLogger) {
        this.billingClient = billingClient;
        this.taskName = taskName;
        this.serviceApi = serviceApi;
        this.auditLogger = auditLogger;
    }

    /**
     * The user the server API was created for; used when no transaction supplies its own user.
     */
    protected String getUserId() {
        return serviceApi.getUserId();
    }

    protected void reportSuccess(String action, String message) {
        auditLogger.success(action, message);
    }

    protected void reportFailure(String action, String message, IapException e) {
        auditLogger.failure(action, message, e);
    }

    protected void onTransactionCanceled(String transactionId) {
        endTransaction(transactionId, PurchaseTransaction.State.CANCELED);
    }

    protected void onTransactionFailed(String transactionId) {
        endTransaction(transactionId, PurchaseTransaction.State.FAILED);
    }

    /**
     * The audit line is written only when the id was still open, so a null id or a second end for
     * the same id logs nothing.
     */
    private void endTransaction(String transactionId, PurchaseTransaction.State state) {
        if (PurchaseTransaction.end(transactionId, state) != null) {
            auditLogger.success(taskName, "transaction " + transactionId + " " + state);
        }
    }

    protected void handlePendingPurchase(Purchase purchase) {
        IapLog.i(taskName, "Pending purchase: " + purchase.getPurchaseToken());
    }

    protected void handleUnspecifiedPurchase(Purchase purchase) {
        IapLog.e(taskName, "Unspecified purchase state: " + purchase.getPurchaseToken());
    }

    protected void handlePurchasedPurchase(Purchase purchase) {
        // An acknowledged purchase needs nothing more, so it returns before any billing call.
        if (purchase.isAcknowledged()) {
            return;
        }
        try {
            // Uses the blocking form, so the calling thread waits for the billing answer.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
        } catch (BillingException e) {
            // A failed acknowledge is only logged; the caller goes on without knowing about it.
            IapLog.e(taskName, "Acknowledge failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that code further up the call stack still sees
            // the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    protected IapPurchase toIapPurchase(Purchase purchase, Transaction transaction) throws IapException {
        // Any other Transaction, or null, leaves txn null: verification then uses the task's user
        // id and null payloads, and no transaction is ended.
        PurchaseTransaction txn = transaction instanceof PurchaseTransaction ? (PurchaseTransaction) transaction : null;
        String id = txn != null ? txn.getTransactionId() : null;
        try {
            // Only the first product id of the purchase is sent to the server.
            IapPurchase iapPurchase = serviceApi.verifyPurchase(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOrderId(),
                    txn != null ? txn.getUserId() : getUserId(), txn != null ? txn.getDeveloperPayload() : null, txn != null ? txn.getGamebasePayload() : null);
            endTransaction(id, PurchaseTransaction.State.PURCHASED);
            return iapPurchase;
        } catch (IapException e) {
            // The transaction is closed as FAILED and then the same exception is rethrown to the
            // caller.
            onTransactionFailed(id);
            throw e;
        }
    }
}
