package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.IapServiceApi;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.List;
import java.util.concurrent.Callable;

/** An IAP task run on a worker thread: billing client, IAP server and audit log. */
public abstract class GoogleIapTask<T> implements Callable<T> {
    private static final String TAG = "GoogleIapTask";

    private final GoogleBillingClient billingClient;
    private final String taskName;
    private final IapServiceApi serviceApi;
    private final AuditLogger auditLogger;

    protected GoogleIapTask(GoogleBillingClient billingClient, String taskName, IapServiceApi serviceApi) {
        this(billingClient, taskName, serviceApi, new AuditLogger());
    }

    protected GoogleIapTask(GoogleBillingClient billingClient, String taskName, IapServiceApi serviceApi, AuditLogger auditLogger) {
        this.billingClient = billingClient;
        this.taskName = taskName;
        this.serviceApi = serviceApi;
        this.auditLogger = auditLogger;
    }

    protected String getUserId() {
        return serviceApi.getUserId();
    }

    protected void reportSuccess(String action, String message) {
        auditLogger.success(action, message);
    }

    protected void reportFailure(String action, String message, IapException exception) {
        auditLogger.failure(action, message, exception);
    }

    protected void onTransactionCanceled(String transactionId) {
        endTransaction(transactionId, PurchaseTransaction.State.CANCELED);
    }

    protected void onTransactionFailed(String transactionId) {
        endTransaction(transactionId, PurchaseTransaction.State.FAILED);
    }

    private void endTransaction(String transactionId, PurchaseTransaction.State state) {
        if (PurchaseTransaction.end(transactionId, state) != null) {
            auditLogger.transactionEnded(transactionId, state.name());
        }
    }

    protected void handlePendingPurchase(Purchase purchase) {
        IapLog.i(TAG, taskName + ": the purchase is pending: " + purchase.getPurchaseToken());
    }

    /** Acknowledges a purchase not yet acknowledged; a failure is logged and the purchase stays unacknowledged. */
    protected void handlePurchasedPurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        try {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
        } catch (BillingException e) {
            IapLog.e(TAG, taskName + ": failed to acknowledge the purchase: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected void handleUnspecifiedPurchase(Purchase purchase) {
        IapLog.e(TAG, taskName + ": the purchase state is unspecified: " + purchase.getPurchaseToken());
    }

    /** Verifies the purchase with the IAP server and ends its purchase transaction accordingly. */
    protected IapPurchase toIapPurchase(Purchase purchase, Transaction transaction) throws IapException {
        PurchaseTransaction purchaseTransaction = transaction instanceof PurchaseTransaction ? (PurchaseTransaction) transaction : null;
        String transactionId = purchaseTransaction != null ? purchaseTransaction.getTransactionId() : null;
        AccountIdentifiers account = purchase.getAccountIdentifiers();
        String userId = account != null ? account.getObfuscatedAccountId()
                : purchaseTransaction != null ? purchaseTransaction.getUserId() : getUserId();
        List<String> products = purchase.getProducts();
        try {
            IapPurchase iapPurchase = serviceApi.verifyPurchase(products.isEmpty() ? null : products.get(0), purchase.getPurchaseToken(),
                    purchase.getOrderId(), userId,
                    purchaseTransaction != null ? purchaseTransaction.getDeveloperPayload() : null,
                    purchaseTransaction != null ? purchaseTransaction.getGamebasePayload() : null);
            endTransaction(transactionId, PurchaseTransaction.State.PURCHASED);
            return iapPurchase;
        } catch (IapException e) {
            onTransactionFailed(transactionId);
            throw e;
        }
    }
}
