/*
 * Wraps the Play Billing BillingClient behind GoogleBillingClient. startSetup, on the UI thread,
 * creates the client held in the client field, and every later operation reads that field. Each
 * async operation goes through startServiceConnection and startConnection, which checks the
 * connection state and then either connects, waits and retries, or answers at once. The operation
 * then runs on the library or reports the setup failure or CLIENT_NOT_READY. Blocking variants
 * must run off the UI thread and wait on a BillingResultWaiter filled by their async twin.
 * Purchase updates and developer-billing selections reach this object as the library's listener
 * and are forwarded to replaceable listeners.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.DeveloperProvidedBillingDetails;
import com.android.billingclient.api.DeveloperProvidedBillingListener;
import com.android.billingclient.api.EnableBillingProgramParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingClientImpl implements GoogleBillingClient, PurchasesUpdatedListener, DeveloperProvidedBillingListener {
    private static final String TAG = "GoogleBillingClientImpl";
    private static final int INVALID_VALUE = -1;

    private final Context context;
    /**
     * Fixed at construction; createClient reads it to decide whether billing program 4 is enabled
     * on each new client.
     */
    private final boolean externalPaymentEnabled;

    /**
     * Package-private so LaunchFlowCallback and LaunchRunnable can read it. It is null before
     * startSetup and after dispose, and replaced on each startSetup, so readers copy it to a local
     * before use.
     */
    BillingClient client;
    /**
     * Either listener may be null; events meant for a null listener are dropped.
     */
    private DeveloperProvidedBillingListener developerProvidedBillingListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Convenience form with no listeners and external payments off.
     */
    GoogleBillingClientImpl(Context context) {
        this(context, null, null, false);
    }

    public GoogleBillingClientImpl(
            Context context,
            PurchasesUpdatedListener purchasesUpdatedListener,
            DeveloperProvidedBillingListener developerProvidedBillingListener,
            boolean externalPaymentEnabled
    ) {
        // Keeping the application context means an Activity passed in is not retained by this
        // long-lived object.
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        this.developerProvidedBillingListener = developerProvidedBillingListener;
        this.externalPaymentEnabled = externalPaymentEnabled;
    }

    /**
     * The version is a hard-coded string and is not read from the library at run time.
     */
    @Override
    public String getLibraryVersion() {
        return "8.3.0";
    }

    BillingClient createClient() {
        // Called from startSetup, which also demands the UI thread.
        Validate.runningOnUiThread();

        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        // setListener(this) routes every purchase update from the library into onPurchasesUpdated.
        // Pending purchases are enabled for one-time products only.
        BillingClient.Builder builder = BillingClient.newBuilder(context).enablePendingPurchases(params).setListener(this);
        if (externalPaymentEnabled) {
            IapLog.d(TAG, "Calling enableBillingProgram with EXTERNAL_PAYMENTS");
            // Billing program 4: external payments.
            EnableBillingProgramParams.Builder programBuilder = EnableBillingProgramParams.newBuilder()
                    .setBillingProgram(4);

            // Registering this object makes onUserSelectedDeveloperBilling receive the library's
            // callback; it is done only when external payments are on.
            programBuilder.setDeveloperProvidedBillingListener(this);
            builder.enableBillingProgram(programBuilder.build());
            IapLog.d(TAG, "enableBillingProgram called successfully");
        }
        // The built client is not yet connected; startSetup connects it right away through
        // startServiceConnection.
        return builder.build();
    }

    @Override
    public void startSetup(final GoogleBillingClient.SetupListener listener) {
        log("Starting setup.");

        Validate.runningOnUiThread();
        // A new client is created on each call, and an earlier one's connection is ended. The setup
        // result is always delivered on the UI thread.
        if (client != null) {
            client.endConnection();
        }
        client = createClient();
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(final BillingResult result) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished(result);
                    }
                });
            }
        });
    }

    /**
     * The new listener takes effect even for updates already posted, since notifyPurchasesUpdated
     * reads the field when its runnable runs.
     */
    @Override
    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void setDeveloperProvidedBillingListener(DeveloperProvidedBillingListener listener) {
        this.developerProvidedBillingListener = listener;
    }

    /**
     * After this, every operation answers CLIENT_NOT_READY until startSetup runs again.
     */
    @Override
    public void dispose() {
        log("Disposing the billing client.");

        Validate.runningOnUiThread();
        if (client != null) {
            client.endConnection();
        }
        client = null;
    }

    /**
     * A successful update with a null or empty list is dropped. A failed result is forwarded even
     * when purchases is null.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");

        if (BillingResults.isSuccess(result) && (purchases == null || purchases.isEmpty())) {
            return;
        }

        notifyPurchasesUpdated(result, purchases);
    }

    @Override
    public void launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        // This returns nothing directly; every failure and every purchase result reaches the
        // caller through the purchases-updated listener.
        startServiceConnection(new LaunchFlowCallback(this, activity, params));
    }

    // region Query product details.

    @Override
    public List<ProductDetails> queryProductDetails(QueryProductDetailsParams params) throws BillingException, InterruptedException {
        // The caller's thread blocks until the async call answers. Blocking the UI thread would
        // also stall the retry that startConnection posts there while the state is CONNECTING.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<List<ProductDetails>> waiter = new BillingResultWaiter<>();
        queryProductDetailsAsync(params, new GoogleBillingClient.ProductDetailsListener() {
            @Override
            public void onProductDetailsResult(BillingResult result, List<ProductDetails> productDetails) {
                waiter.setResult(result, productDetails);
            }
        });
        List<ProductDetails> productDetails = waiter.await();
        // A null list after waiting becomes NULL_RESPONSE rather than being returned.
        if (productDetails == null) {
            throw new BillingException(DefaultBillingResults.NULL_RESPONSE);
        }
        return productDetails;
    }

    @Override
    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final GoogleBillingClient.ProductDetailsListener callback) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResults.isFailure(result)) {
                    // Failures hand back an empty list rather than null, so the caller always gets
                    // a list together with the failing result.
                    callback.onProductDetailsResult(result, new ArrayList<ProductDetails>());
                    return;
                }
                // The field is read once into a local because dispose may clear it meanwhile.
                final BillingClient billingClient = client;
                if (billingClient == null) {
                    callback.onProductDetailsResult(DefaultBillingResults.CLIENT_NOT_READY, new ArrayList<ProductDetails>());
                    return;
                }
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetails) {
                        // The library's product details list is passed on as it is.
                        callback.onProductDetailsResult(result, productDetails.getProductDetailsList());
                    }
                });
            }
        });
    }

    // endregion

    // region Query purchases.

    @Override
    public List<Purchase> queryPurchases(String productType) throws BillingException, InterruptedException {
        // Same blocking pattern as queryProductDetails, with the same off-UI-thread rule.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<List<Purchase>> waiter = new BillingResultWaiter<>();
        queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                waiter.setResult(billingResult, list);
            }
        });
        List<Purchase> purchases = waiter.await();
        if (purchases == null) {
            throw new BillingException(DefaultBillingResults.NULL_RESPONSE);
        }
        return purchases;
    }

    @Override
    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResults.isFailure(result)) {
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }
                final BillingClient billingClient = client;
                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(DefaultBillingResults.CLIENT_NOT_READY, new ArrayList<Purchase>());
                    return;
                }
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
                // The caller's listener is handed straight to the library, so the library decides
                // which thread it runs on.
                billingClient.queryPurchasesAsync(params, listener);
            }
        });
    }

    // endregion

    // region Consume a purchase.

    @Override
    public void consume(ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<Void> waiter = new BillingResultWaiter<>();
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The purchase token is discarded and the waiter stores null, so only the
                // BillingResult matters here.
                waiter.setResult(result, null);
            }
        });
        waiter.await();
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResults.isFailure(result)) {
                    // Failures still report the token from params, so the caller can tell which
                    // consume failed.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }
                final BillingClient billingClient = client;
                if (billingClient == null) {
                    listener.onConsumeResponse(DefaultBillingResults.CLIENT_NOT_READY, params.getPurchaseToken());
                    return;
                }
                billingClient.consumeAsync(params, listener);
            }
        });
    }

    // endregion

    // region Acknowledge a purchase.

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        // Blocks like consume; only the BillingResult is kept.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<Void> waiter = new BillingResultWaiter<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                waiter.setResult(result, null);
            }
        });
        waiter.await();
    }

    @Override
    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResults.isFailure(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }
                final BillingClient billingClient = client;
                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(DefaultBillingResults.CLIENT_NOT_READY);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    // endregion

    private void startServiceConnection(final SetupCallback callback) {
        // Adapts a BillingClientStateListener to a SetupCallback. The callback receives either the
        // library's setup result, OK when already connected, or CLIENT_NOT_READY.
        log("Start service connection.");

        startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                callback.onSetupResult(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    void startConnection(final BillingClientStateListener listener) {
        // Answered synchronously on the caller's thread. The field is read once, as dispose may
        // clear it from the UI thread meanwhile.
        final BillingClient billingClient = client;
        if (billingClient == null) {
            listener.onBillingSetupFinished(DefaultBillingResults.CLIENT_NOT_READY);
            return;
        }

        // The state decides which of the four paths runs; any other value throws.
        @BillingClient.ConnectionState int connectionState = billingClient.getConnectionState();
        log("Current connection state: " + connectionStateName(connectionState));
        switch (connectionState) {
            case BillingClient.ConnectionState.CONNECTING:
                log("Billing service is connecting.");

                // Retry once the ongoing connection attempt has progressed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each retry re-reads the field, so a dispose during the wait ends in
                        // CLIENT_NOT_READY. Retries repeat every 10 ms with no upper bound until
                        // the state leaves CONNECTING.
                        startConnection(listener);
                    }
                }, 10L);

                return;
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                // Already connected, so OK is answered without calling the library.
                listener.onBillingSetupFinished(DefaultBillingResults.OK);
                return;
            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());
                        if (BillingResults.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }

                        // Both success and failure are passed on, so the operation's callback
                        // decides what a failed setup means.
                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        // The disconnect is forwarded, though startServiceConnection's listener
                        // ignores it.
                        listener.onBillingServiceDisconnected();
                    }
                });
                return;
            // A client read just before dispose or a new startSetup ended it answers as a
            // missing one.
            case BillingClient.ConnectionState.CLOSED:
                listener.onBillingSetupFinished(DefaultBillingResults.CLIENT_NOT_READY);
                return;
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Used only to build log messages.
     */
    private String connectionStateName(@BillingClient.ConnectionState int connectionState) {
        // An unknown state throws here first, because startConnection evaluates this for its log
        // argument before reaching its own switch.
        switch (connectionState) {
            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";
            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Package-private so the launch-flow classes can report through it. The listener field is read
     * when the runnable runs on the UI thread, and a null listener drops the event.
     */
    void notifyPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    /**
     * Implemented by the operations here and by LaunchFlowCallback; it receives the result of the
     * connection step.
     */
    interface SetupCallback {
        void onSetupResult(BillingResult result);
    }

    /**
     * Availability is true only when the library answers OK for program 4. Any other code, or a
     * failed setup, gives false along with the result.
     */
    @Override
    public void isExternalPaymentsAvailableAsync(final GoogleBillingClient.ExternalPaymentsAvailabilityListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult setupResult) {
                if (BillingResults.isFailure(setupResult)) {
                    listener.onAvailabilityResult(setupResult, false);
                    return;
                }

                final BillingClient billingClient = client;
                if (billingClient == null) {
                    listener.onAvailabilityResult(DefaultBillingResults.CLIENT_NOT_READY, false);
                    return;
                }

                // Program 4 is the same external-payments program that createClient enables.
                billingClient.isBillingProgramAvailableAsync(
                        4,
                        (result, details) -> {
                            IapLog.d(TAG, "isBillingProgramAvailableAsync? " + result.getResponseCode());
                            boolean externalPaymentsAvailable = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            if (!externalPaymentsAvailable) {
                                IapLog.d(TAG, "External payment not available: " + result.getDebugMessage());
                            }
                            listener.onAvailabilityResult(result, externalPaymentsAvailable);
                        });
            }
        });
    }

    /**
     * A failed setup or a missing client is reported with null details.
     */
    @Override
    public void createBillingProgramReportingDetailsAsync(final BillingProgramReportingDetailsListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResults.isFailure(result)) {
                    listener.onCreateBillingProgramReportingDetailsResponse(result, null);
                    return;
                }
                final BillingClient billingClient = client;
                if (billingClient == null) {
                    listener.onCreateBillingProgramReportingDetailsResponse(DefaultBillingResults.CLIENT_NOT_READY, null);
                    return;
                }
                billingClient.createBillingProgramReportingDetailsAsync(
                        BillingProgramReportingDetailsParams.newBuilder().setBillingProgram(4).build(), listener);
            }
        });
    }

    /**
     * Forwarded on whatever thread the library calls this, not posted to the UI thread as purchase
     * updates are; a null listener drops the event.
     */
    @Override
    public void onUserSelectedDeveloperBilling(DeveloperProvidedBillingDetails details) {
        IapLog.i(TAG, "User selected developer billing.");
        if (developerProvidedBillingListener != null) {
            developerProvidedBillingListener.onUserSelectedDeveloperBilling(details);
        }
    }

    /**
     * Package-private and used only for the CONNECTING retry in startConnection.
     */
    void postDelayed(Runnable runnable, long delayMillis) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    private static void log(String message) {
        // Intentionally a no-op.
    }
}
