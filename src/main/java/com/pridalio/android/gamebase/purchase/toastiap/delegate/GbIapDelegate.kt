/*
 * A singleton that drives the billing client and the IAP server API for one store at a time.
 * initialize must come first: it replaces both, and marks the delegate ready once billing setup
 * reports OK. The purchase and query calls throw GbIapServiceNotInitException until it has run. A
 * purchase records one PendingPurchase, looks the product up on the worker, and launches the
 * billing flow. The client's purchases-updated callback then has the updates verified on the
 * worker, and deliver splits the results between the pending purchase's callback and the
 * updated-purchases listener. Queries go through runOnWorker, which turns failures into an
 * IapResult.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.cynovio.android.iap.IapException
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseResult
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapResults
import com.cynovio.android.iap.IapSubscriptionStatusFactory
import com.cynovio.android.iap.google.GoogleBillingClient
import com.cynovio.android.iap.google.IapServiceApi
import com.cynovio.android.iap.google.billing.BillingException
import com.cynovio.android.iap.google.billing.GoogleBillingClientImpl
import com.cynovio.android.iap.google.tasks.UpdatePurchasesTask
import com.cynovio.android.iap.google.transaction.PurchaseTransaction
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.common.IapPurchasesUpdatedListener
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.model.IapPurchaseFlowParams
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Drives the IAP on the billing client and the IAP server: IAP server calls and purchase updates
 * run on a worker thread, every callback comes on the main thread.
 */
object GbIapDelegate {
    private const val TAG = "GbIapDelegate"
    /**
     * The productType value that puts an item in the first list of requestProductDetails.
     */
    private const val CONSUMABLE = "CONSUMABLE"
    /** The store's code for a product it does not sell. */
    private const val ITEM_UNAVAILABLE = 4

    /**
     * The transaction and callback of the single purchase in flight.
     */
    private class PendingPurchase(val transaction: PurchaseTransaction,
                                  val callback: (String, IapResult, PurchasableReceipt?) -> Unit)

    /**
     * One daemon thread, named after TAG, runs all server and update work in the order it was
     * submitted.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, TAG).apply { isDaemon = true } }

    /**
     * billingClient and serviceApi are set together by initialize and replaced as a pair on each
     * later initialize.
     */
    private var billingClient: GoogleBillingClient? = null
    private var serviceApi: IapServiceApi? = null
    /**
     * deliver reports this stored code, while the direct callbacks of the public methods use their
     * own storeCode argument.
     */
    private var storeCode = ""
    private var context: Context? = null
    /**
     * Volatile, so a value set in the setup callback is seen by isInitialized on any thread.
     */
    @Volatile
    private var initialized = false
    private var purchasesUpdatedListener: IapPurchasesUpdatedListener? = null
    /**
     * Null when no purchase is in flight. It is set in purchase and cleared by the failed lookup,
     * by deliver, or by a new initialize.
     */
    private var pendingPurchase: PendingPurchase? = null

    /** Runs on the main thread: a new billing client for the configuration's app key and user. */
    fun initialize(configuration: GamebaseInternalPurchasableInitConfiguration) {
        GamebaseCore.getInstance().setLastCachedActivity(configuration.activity)
        // Re-initializing disposes of the earlier client and forgets any purchase in flight, whose
        // callback then never runs.
        billingClient?.dispose()
        // Stays false until the new client's setup reports OK.
        initialized = false
        pendingPurchase = null
        storeCode = configuration.storeCode
        context = configuration.activity.applicationContext
        serviceApi = IapServiceApi(configuration.appKey, configuration.userId, configuration.storeCode)
        // Every purchase update from the store goes through onPurchasesUpdated.
        val client = GoogleBillingClientImpl(configuration.activity, { result, purchases ->
            onPurchasesUpdated(result, purchases)
        }, null, false)
        billingClient = client
        client.startSetup { result ->
            Logger.d(TAG, "Billing setup finished: ${result.responseCode}")
            // The identity check ignores a setup result from a client that a later initialize
            // replaced, so that result cannot mark the new client ready.
            if (billingClient === client) {
                // Any response code other than OK leaves the delegate not initialized; for
                // example, BILLING_UNAVAILABLE gives false.
                initialized = result.responseCode == BillingClient.BillingResponseCode.OK
            }
        }
    }

    fun isInitialized(): Boolean = initialized

    fun setPurchasesUpdatedListener(listener: IapPurchasesUpdatedListener) {
        // Replaces any earlier listener. deliver sends it every result that does not belong to the
        // pending purchase.
        purchasesUpdatedListener = listener
    }

    fun purchase(activity: Activity, storeCode: String, params: IapPurchaseFlowParams,
                 callback: (String, IapResult, PurchasableReceipt?) -> Unit) {
        // Throws before any state changes if initialize has never run.
        val client = client(activity)
        // serviceApi is set together with billingClient, so it is non-null once client() returns.
        val api = serviceApi!!
        // Checked on the caller's thread: a second purchase before the first is delivered throws
        // instead of waiting.
        if (pendingPurchase != null) {
            throw GbIapInProgressException("A purchase is in progress.")
        }
        // The transaction keeps the product, the user and both payloads, and onPurchasesUpdated
        // later pairs it with the matching purchase.
        val transaction = PurchaseTransaction.start(params.marketItemId, api.userId, params.gamebasePayload, params.developerPayload)
        // Set before the lookup, so another call throws even while the details are still being
        // fetched.
        pendingPurchase = PendingPurchase(transaction, callback)
        worker.execute {
            // The query blocks, so it runs on the worker. A BillingException is treated like an
            // unknown product.
            val details = try {
                queryDetails(client, listOf(params.marketItemId)).firstOrNull()
            } catch (e: BillingException) {
                null
            }
            // Back on the main thread for both the flow launch and the callback.
            UiThreadHelper.runOnUiThread {
                if (details == null) {
                    // The failure path ends the transaction as FAILED, clears the pending purchase
                    // and reports ITEM_UNAVAILABLE with no receipt, so a new purchase may start.
                    PurchaseTransaction.end(transaction.transactionId, PurchaseTransaction.State.FAILED)
                    pendingPurchase = null
                    callback(storeCode, IapResult(ITEM_UNAVAILABLE, "The store has no product ${params.marketItemId}."), null)
                } else {
                    // Nothing is reported here. The outcome arrives later through
                    // onPurchasesUpdated and deliver, and the account id sent is the server API's
                    // user id.
                    client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                        .setObfuscatedAccountId(api.userId)
                        .build())
                }
            }
        }
    }

    /** The store's updated purchases, verified by UpdatePurchasesTask; the running flow gets its own result. */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Updates are dropped when no client or server API exists.
        val client = billingClient ?: return
        val api = serviceApi ?: return
        val transaction = pendingPurchase?.transaction
        // With no purchases, for example when the user cancels, only the pending transaction goes
        // in, with no purchase, so the flow still gets a result. With nothing pending, the list is
        // empty.
        val updates = if (purchases.isNullOrEmpty()) {
            listOfNotNull(transaction?.let { GoogleBillingClient.PurchaseUpdate(null, it) })
        } else {
            // A purchase is paired with the pending transaction only if it contains that product.
            // For example, with A pending, purchases [A, B] pair A with the transaction and B with
            // null.
            purchases.map { GoogleBillingClient.PurchaseUpdate(it, transaction?.takeIf { t -> it.products.contains(t.productId) }) }
        }
        // Copies the billing code and debug message for the task.
        val result = IapResult(billingResult.responseCode, billingResult.debugMessage)
        worker.execute {
            // Verification runs on the worker, and deliver then runs on the main thread.
            val results = UpdatePurchasesTask(client, api, result, updates).call()
            UiThreadHelper.runOnUiThread { deliver(results) }
        }
    }

    private fun deliver(results: List<IapPurchaseResult>) {
        val pending = pendingPurchase
        // The pending purchase takes the first failed result, or else the first success for its
        // product. For example, with A pending, [B ok, A ok] gives A to the callback, while [B
        // failed, A ok] gives it B's failure.
        val own = pending?.let { p ->
            results.firstOrNull { !it.isSuccess || it.purchase?.productId == p.transaction.productId }
        }
        if (pending != null && own != null) {
            // Cleared before the callback runs, so the callback can start a new purchase.
            pendingPurchase = null
            // The receipt is null when the result has no purchase.
            pending.callback(storeCode, own.result, own.purchase?.let(::toReceipt))
        }
        // Everything else goes to the listener, including all results while nothing is pending.
        // The identity comparison keeps out the one result already delivered.
        val others = results.filter { it !== own }
        if (others.isNotEmpty()) {
            // With no listener set, these results are reported nowhere.
            purchasesUpdatedListener?.onPurchasesUpdated(storeCode,
                others.map { IapPurchasesUpdatedListener.Result(it.result, it.purchase?.let(::toReceipt)) })
        }
    }

    fun requestProductDetails(activity: Activity, storeCode: String,
                              callback: (String, IapResult, List<PurchasableItem>?, List<PurchasableItem>?) -> Unit) {
        val client = client(activity)
        val api = serviceApi!!
        // The work returns a pair. The callback gets its two halves, or two nulls on failure.
        runOnWorker({ result, lists -> callback(storeCode, result, lists?.first, lists?.second) }) {
            // The server catalogue comes first, then the store's details for those product ids.
            val items = api.requestItems()
            // Keyed by product id. A product the store does not return has no entry, so it gets a
            // zero price and a null currency, localized price and title.
            val details = queryDetails(client, items.mapNotNull { it.productId }).associateBy { it.productId }
            // Items without a product id are dropped.
            val purchasableItems = items.filter { it.productId != null }.map { item ->
                val offer = details[item.productId]?.oneTimePurchaseOfferDetails
                // The price comes from micros, for example 1990000 / 1e6 = 1.99. Only the one-time
                // offer is read, so subscriptions get 0.
                PurchasableItem(item.itemSeq, item.productId, item.productType, item.productName,
                    (offer?.priceAmountMicros ?: 0L) / 1e6, offer?.priceCurrencyCode, offer?.formattedPrice,
                    details[item.productId]?.name)
            }
            // The first list holds productType CONSUMABLE, the second everything else.
            purchasableItems.partition { it.productType == CONSUMABLE }
        }
    }

    fun requestConsumablePurchases(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration,
                                   callback: (String, IapResult, List<PurchasableReceipt>?) -> Unit) {
        // With an activity, the check goes through client(). Without one, an existing client is
        // enough. With neither an activity nor a client, it throws.
        activity?.let { client(it) } ?: billingClient ?: throw notInitialized()
        val api = serviceApi!!
        runOnWorker({ result, list -> callback(storeCode, result, list) }) {
            // Each consumable purchase from the server becomes one receipt.
            api.requestConsumablePurchases().map(::toReceipt)
        }
    }

    fun requestActivatedPurchases(activity: Activity, storeCode: String, configuration: PurchasableConfiguration,
                                  callback: (String, IapResult, List<PurchasableReceipt>?) -> Unit) {
        // Called only for the initialize check and the activity caching; the client itself is not
        // needed.
        client(activity)
        val api = serviceApi!!
        runOnWorker({ result, list -> callback(storeCode, result, list) }) {
            api.requestActivatedPurchases().map(::toReceipt)
        }
    }

    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, includeExpiredSubscriptions: Boolean,
                                   callback: (String, IapResult, List<PurchasableSubscriptionStatus>?) -> Unit) {
        client(activity)
        val api = serviceApi!!
        // The application context is taken on the caller's thread and used by the factory on the
        // worker.
        val appContext = activity.applicationContext
        runOnWorker({ result, list -> callback(storeCode, result, list) }) {
            // includeExpiredSubscriptions is passed on to the server query.
            api.requestSubscriptionsStatus(includeExpiredSubscriptions).map {
                val status = IapSubscriptionStatusFactory.newSubscriptionStatus(appContext, it)
                // A null or non-numeric productSeq becomes 0.
                PurchasableSubscriptionStatus(status.storeCode, status.productSeq?.toLongOrNull() ?: 0L, status.productId,
                    status.productType, status.userId, status.price, status.priceCurrencyCode, status.paymentSequence,
                    status.paymentId, status.originalPaymentId, status.accessToken, status.purchaseTime, status.expiryTime,
                    status.developerPayload, status.statusCode, status.statusDescription, status.subscriptionManagementPageUrl)
            }
        }
    }

    /** The billing client of initialize, with the activity kept as the last one a call was given. */
    private fun client(activity: Activity): GoogleBillingClient {
        val client = billingClient ?: throw notInitialized()
        // Every call records its activity as the last cached one.
        GamebaseCore.getInstance().setLastCachedActivity(activity)
        return client
    }

    private fun notInitialized() = GbIapServiceNotInitException("GbIapDelegate.initialize() has not been called.")

    private fun queryDetails(client: GoogleBillingClient, productIds: List<String>): List<ProductDetails> {
        // No ids means no store call at all.
        if (productIds.isEmpty()) {
            return emptyList()
        }
        // Each id is asked for as both in-app and subscription; for example, 2 ids give 4 product
        // entries.
        val products = productIds.flatMap { id ->
            listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS).map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(it).build()
            }
        }
        // Returns the list directly, so it blocks; both callers run it on the worker. A
        // BillingException propagates to them.
        return client.queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(products).build())
    }

    /** Runs the work on the worker thread and hands its value, or its failure, to the main thread. */
    private fun <T> runOnWorker(callback: (IapResult, T?) -> Unit, work: () -> T) {
        worker.execute {
            // IapException and BillingException become an IapResult with a null value. Any other
            // exception escapes the task, and the callback never runs.
            val (result, value) = try {
                IapResults.SUCCESS to work()
            } catch (e: IapException) {
                e.result to null
            } catch (e: BillingException) {
                // The billing result's code and debug message are copied into an IapResult.
                IapResult(e.result.responseCode, e.result.debugMessage) to null
            }
            // The callback always runs on the main thread, on success and on failure.
            UiThreadHelper.runOnUiThread { callback(result, value) }
        }
    }

    private fun toReceipt(purchase: IapPurchase): PurchasableReceipt {
        // Bad JSON, or an absent or empty gamebaseProductId field, gives null.
        val gamebaseProductId = purchase.gamebasePayload?.let {
            runCatching { JSONObject(it).optString("gamebaseProductId").ifEmpty { null } }.getOrNull()
        }
        // A null or non-numeric productSeq becomes 0. developerPayload fills the receipt's
        // payload.
        return PurchasableReceipt(purchase.storeCode, purchase.productSeq?.toLongOrNull() ?: 0L, purchase.productId,
            purchase.productType, purchase.userId, purchase.price, purchase.priceCurrencyCode, purchase.paymentSequence,
            purchase.paymentId, purchase.originalPaymentId, purchase.purchaseToken, purchase.accessToken,
            purchase.purchaseTime, purchase.expiryTime, purchase.developerPayload, gamebaseProductId)
    }
}
