// Stand-in: Play Billing; unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Listener calls come on the main thread. */
public class BillingClient {
    private static final BillingResult OK = result(BillingResponseCode.OK);
    private static final BillingResult NOT_OWNED = result(BillingResponseCode.ITEM_NOT_OWNED);
    private static final BillingResult NOT_SUPPORTED = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /**
     * The context is ignored, and build never checks for a listener.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public int getConnectionState() { return connectionState; }

    /**
     * Reports CONNECTED and OK at once without binding any service, while Play Billing first
     * connects to the Play Store.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        BillingStandIn.CLIENTS.add(this);
        post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
        BillingStandIn.CLIENTS.remove(this);
    }

    /**
     * Shows no purchase screen. The listener always gets USER_CANCELED with null purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return OK;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            for (ProductDetails d : BillingStandIn.PRODUCTS) {
                if (d.productId.equals(p.productId) && d.productType.equals(p.productType)) {
                    found.add(d);
                }
            }
        }
        post(() -> l.onProductDetailsResponse(OK, new QueryProductDetailsResult(found)));
    }

    /**
     * Always answers an empty list, even for tokens given to BillingStandIn.deliverPurchases. Play
     * Billing answers with the user's owned purchases.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        post(() -> l.onQueryPurchasesResponse(OK, new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean owned = BillingStandIn.TOKENS.remove(params.getPurchaseToken());
        post(() -> l.onConsumeResponse(owned ? OK : NOT_OWNED, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        boolean owned = BillingStandIn.TOKENS.contains(params.getPurchaseToken());
        if (owned) {
            BillingStandIn.ACKNOWLEDGED.add(params.getPurchaseToken());
        }
        post(() -> l.onAcknowledgePurchaseResponse(owned ? OK : NOT_OWNED));
    }

    public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) {
        post(() -> l.onBillingProgramAvailabilityResponse(NOT_SUPPORTED, null));
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params, BillingProgramReportingDetailsListener l) {
        post(() -> l.onCreateBillingProgramReportingDetailsResponse(NOT_SUPPORTED, null));
    }

    void deliver(List<Purchase> purchases) {
        post(() -> listener.onPurchasesUpdated(OK, purchases));
    }

    private static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    private static void post(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableBillingProgram(EnableBillingProgramParams params) { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
