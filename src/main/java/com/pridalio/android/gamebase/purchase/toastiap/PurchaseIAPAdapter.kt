/*
 * Adapts the store purchase calls onto a shared in-app purchase delegate, turns its results into
 * the SDK's receipt and error types, and reports successful receipts. init checks the build, the
 * adapter versions and the store configuration. It then initializes the delegate on the UI thread
 * and registers an update listener and a promotion listener. Every later request first asks
 * getInitializeResult and stops with its error if one is present. Purchases share a busy flag so
 * only one runs at a time, and purchases by itemSeq resolve a market item id through a cache that
 * requestProductDetails refills.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.findInternalReport
import com.pridalio.android.gamebase.getInternalReport
import com.pridalio.android.gamebase.sendErrorReport
import com.pridalio.android.gamebase.sendReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.util.StringUtil
import com.pridalio.android.gamebase.util.Utility
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import com.pridalio.android.gamebase.purchase.toastiap.report.ReceiptReportFilter
import com.pridalio.android.gamebase.purchase.toastiap.delegate.GbIapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.model.IapPurchaseFlowParams
import com.pridalio.android.gamebase.purchase.toastiap.common.IapErrorConverter
import com.pridalio.android.gamebase.purchase.toastiap.common.IapPurchasesUpdatedListener
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.validation.ValidationUtil

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * Purchase adapter for nhn cloud iap
 */
class PurchaseIAPAdapter() : GamebasePurchasable {

    companion object {
        @JvmStatic
        private val TAG = "PurchaseIAPAdapter"
    }

    /**
     * Store code of the last delegate init that completed without throwing; promotionListener
     * reads it to know which store to query.
     */
    private var initStoreCode: String? = null
    /**
     * Last init failure, set by handleInitError or by a throwing delegate init and cleared when
     * the delegate init succeeds; getInitializeResult reads it before anything else.
     */
    private var initializeResult: GamebaseException? = null

    /**
     * Receives receipts from purchase updates and promotion events; init replaces it before
     * running any check.
     */
    internal var userPurchaseUpdatedListener: ((PurchasableReceipt) -> Unit)? = null

    /**
     * Installed on the delegate during init. For each successful result in a batch it reports the
     * receipt unless ReceiptReportFilter says to skip it, then hands the receipt to the user
     * listener, so skipped receipts still reach the user; failed results are dropped without any
     * callback.
     */
    private val iapPurchasesUpdatedListener = IapPurchasesUpdatedListener { _, purchaseResultList ->
        purchaseResultList.filter { it.isSuccess }
                .map { it.receipt }
                .forEach { purchaseReceipt ->
                    if (!ReceiptReportFilter.shouldSkip(purchaseReceipt)) {
                        // The first attempt goes through the application context cached at init;
                        // reported is false when the weak reference is empty (before init, or
                        // after the context is collected) or when getInternalReport finds nothing
                        // for that context.
                        val reported = cachedContext.get()?.let { context ->
                            getInternalReport(context)?.let {
                                it.reportPurchase(purchaseReceipt)
                                true
                            }
                        } ?: false

                        // Fallback so a receipt is still reported when no context-based report was
                        // found.
                        if (!reported) {
                            findInternalReport()?.reportPurchase(purchaseReceipt)
                        }
                    }

                    userPurchaseUpdatedListener?.invoke(purchaseReceipt)
                }
    }

    /**
     * Registered with GamebasePurchaseBroadcastReceiver after a successful delegate init; when
     * triggered it fetches consumable purchases of the initialized store and passes each one to
     * the user listener, only logging failures.
     */
    private val promotionListener: () -> Unit = listener@{
        // 빌드에 포함된 스토어 중 activity 가 null 이어도 되는 스토어
        val nullableActivityStores = listOf("GG")
                .filterTo(ArrayList()) { isPurchaseAdapterIncludedInBuild(it) }

        // initStoreCode is assigned only after the delegate initialized, so null or empty here
        // means the event came before init finished or after it failed; the event is sent as an
        // error report and ignored.
        val storeCode = initStoreCode

        if (storeCode.isNullOrEmpty()) {
            sendErrorReport("PurchaseIAPAdapter.promotionListener.invoke", "initStoreCode is null when promotionListener.invoke called.", null)
            return@listener
        }

        val currentActivity = GamebaseCore.getInstance().getLastCachedActivity()
        // Stores in nullableActivityStores may run the query with a null activity; any other store
        // needs the last cached activity, and without it the event is reported and dropped.
        if (!nullableActivityStores.contains(storeCode)) {
            if (currentActivity == null) {
                sendErrorReport("PurchaseIAPAdapter.promotionListener.invoke",
                "'lastCachedActivity' is null in NonNull store('$storeCode') when promotionListener.invoke called.", null)
                return@listener
            }
        }
        // A default configuration is built here because no caller supplies one on this path.
        val iapConfig = PurchasableConfiguration.newBuilder().build()
        val caller = "promotionListener.invoke"
        // requestConsumablePurchases reports each non-skipped receipt itself, so this callback
        // only forwards receipts to the user listener.
        requestConsumablePurchases(currentActivity, storeCode, iapConfig) { purchaseList, exception ->
            if (exception != null) {
                Logger.w(TAG, "$caller is failed : $exception")
            } else {
                purchaseList?.forEach { userPurchaseUpdatedListener?.invoke(it) }
            }
        }
    }

    // IapStoreCode 에 정의된 스토어인지 확인
    private fun isAvailableStore(storeCode: String): Boolean {
        // The same constant list read from IapStoreCode also drives getAdapterVersionError and the
        // error message in init.
        val storeCodes = Utility.getStringConstants(IapStoreCode::class.java.name, true)
        return storeCodes.contains(storeCode)
    }

    /**
     * For "GG" this gives "com.pridalio.android.gamebase.purchase.gg.PurchaseGg".
     */
    private fun getAdapterClassFullName(storeCode: String) =
            "com.pridalio.android.gamebase.purchase." +
                    storeCode.lowercase() +
                    ".Purchase" +
                    StringUtil.capitalize(storeCode.lowercase())

    /**
     * Presence is tested by loading the class by name; no instance is created, and only
     * ClassNotFoundException counts as absent.
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String): Boolean {
        val adapterClassName = getAdapterClassFullName(storeCode)
        return try {
            Class.forName(adapterClassName)
            true
        } catch (ignore: ClassNotFoundException) {
            false
        }
    }

    /**
     * Returns the first version mismatch found, or null. Each store code from IapStoreCode becomes
     * an adapter class name; classes absent from the build are skipped, and for the rest the
     * object read from the static INSTANCE field is asked for its adapterVersion, compared with
     * the SDK version ignoring case. Once every store adapter matches, this adapter's own fixed
     * version string is compared the same way.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        val storeCodes = Utility.getStringConstants(IapStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()

        for (storeCode in storeCodes) {
            try {
                val className = getAdapterClassFullName(storeCode)
                val adapterName = "Purchase" + StringUtil.capitalize(storeCode.lowercase())

                val clazz = Class.forName(className)
                // Only ClassNotFoundException is caught in this loop, so a class without an
                // INSTANCE field, or one that is not Purchasable, throws out of
                // getAdapterVersionError and therefore out of init.
                val instanceField = clazz.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                val adapterInstance = instanceField.get(null) as Purchasable
                val adapterSdkVersion = adapterInstance.adapterVersion

                if (!sdkVersion.equals(adapterSdkVersion, ignoreCase = true)) {
                    val errorMessage = "Gamebase.getSDKVersion($sdkVersion) " +
                            "!= $adapterName.getAdapterVersion($adapterSdkVersion)"
                    // A mismatch is logged, sent as a report and returned with code 1; init
                    // returns it directly, which is the only path on which init returns a non-null
                    // error.
                    val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name,
                            1, errorMessage)
                    Logger.w(TAG, errorMessage)
                    sendReport("Check Purchase Adapter Version($adapterName)", errorMessage)
                    return error
                }
            } catch (ignore: ClassNotFoundException) {
                continue
            }
        }

        // PurchaseIAPAdapter 자체의 버전도 확인함.
        val adapterSdkVersion = "2.81.0"
        if (!sdkVersion.equals(adapterSdkVersion, ignoreCase = true)) {
            val iapAdapterName = "PurchaseIAPAdapter"

            val iapErrorMessage = "Gamebase.getSDKVersion($sdkVersion) " +
                    "!= $iapAdapterName($adapterSdkVersion)"
            val iapError: GamebaseException = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name,
                1, iapErrorMessage)
            Logger.w(TAG, iapErrorMessage)
            sendReport("Check Purchase Adapter Version($iapAdapterName)", iapErrorMessage)
            return iapError
        }

        return null
    }

    /**
     * Set to the application context when the delegate init succeeds and read by
     * iapPurchasesUpdatedListener; it starts empty and is weak, so get() can return null at any
     * time.
     */
    private var cachedContext = WeakReference<Context>(null)

    /**
     * Records an init failure instead of returning it: initializeResult gets code 4001, so every
     * later request fails through getInitializeResult. The failure is also sent to the internal
     * report with the app key and the init settings.
     */
    private fun handleInitError(errorMsg: String, iapConfiguration: GamebaseInternalPurchasableInitConfiguration) {
        Logger.e(TAG, errorMsg)
        initializeResult = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, 4001, errorMsg)

        val context = iapConfiguration.activity.applicationContext

        getInternalReport(context)?.reportPurchaseInitError(iapConfiguration.appKey, iapConfiguration.toPurchaseInitSettings(), errorMsg)
    }

    //----------------------------------------------------------------------------------------------
    // Purchasable Interface implements
    //----------------------------------------------------------------------------------------------

    override fun init(gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration): GamebaseException? {
        // The outcome of init is mostly read later through getInitializeResult: configuration
        // errors are stored by handleInitError while null is returned, and the delegate itself is
        // initialized in a UI-thread block.
        Logger.d(TAG, "init($gbIapConfiguration)")

        val storeCode = gbIapConfiguration.storeCode
        userPurchaseUpdatedListener = gbIapConfiguration.userPurchaseUpdatedListener

        // The checks run in a fixed order and the first failing one decides the stored error. The
        // store's own adapter class must exist before versions are compared, and the store must be
        // known to IapStoreCode before the console's storeIdMap is consulted.
        if (!isPurchaseAdapterIncludedInBuild(storeCode)) {
            val errorMsg = "Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-) for $storeCode is included in the build.gradle."
            handleInitError(errorMsg, gbIapConfiguration)
            return null
        }

        val adapterVersionError = getAdapterVersionError()
        if (adapterVersionError != null) {
            return adapterVersionError
        }

        // IAP 지원 스토어 목록 확인
        if (!isAvailableStore(storeCode)) {
            val errorMsg = "The storeCode($storeCode) module is not supported by nhn cloud." +
                "Available Store codes are ${Utility.getStringConstants(IapStoreCode::class.java.name, true)}"
            handleInitError(errorMsg, gbIapConfiguration)
            return null
        }

        // iapStoreIdMap 에 storeCode가 존재하지 않는 경우에는 iap coonsole 에서 설정 오류임.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            val consoleGuideLink = "https://docs.cynovio.com/en/Game/Gamebase/en/oper-purchase/"
            val errorMsg = "The storeCode($storeCode) is not defined in Gamebase IAP Console. Please refer to console guide. $consoleGuideLink"
            handleInitError(errorMsg, gbIapConfiguration)
            return null
        }

        // The report is told that init started only after every configuration check has passed.
        getInternalReport(gbIapConfiguration.activity.applicationContext)
            ?.onPurchaseInitStarted()

        // Activity.runOnUiThread runs the block at once on the UI thread and posts it otherwise;
        // in the posted case init returns null before the delegate is ready, and
        // getInitializeResult reports it as not initialized until the block finishes.
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "GbIapDelegate.initialize()")

            try {
                // initStoreCode, cachedContext and the update listener are set only after
                // initialize returns normally; if it throws, they keep their previous values.
                GbIapDelegate.run {
                    this.initialize(gbIapConfiguration)
                    initStoreCode = storeCode
                    cachedContext = WeakReference(gbIapConfiguration.activity.applicationContext)
                    this.setPurchasesUpdatedListener(iapPurchasesUpdatedListener)
                }

                // The promotion listener is registered only after initStoreCode is set above,
                // because the listener reads it.
                GamebasePurchaseBroadcastReceiver.setListener(promotionListener)

                // 초기화 성공 했을 경우에는 초기화 실패에 대한 값은 초기화해야함.
                initializeResult = null
            } catch (exception: Exception) {
                exception.printStackTrace()
                // An empty app key gets its own message instead of the exception text. Either way
                // the error is stored with code 4001 and the exception, then sent as an error
                // report.
                val errorMsg = if (gbIapConfiguration.appKey.isEmpty()) {
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                } else {
                    "Exception from GbIapDelegate.initialize().\n" +
                        "Error Message : ${exception.message}\n" +
                        "Stack Trace : ${StringUtil.getStackTrace(exception)}"
                }
                Logger.e(TAG, errorMsg)
                initializeResult = GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, 4001, errorMsg, exception)
                sendErrorReport("PurchaseIAPAdapter.init()", errorMsg, initializeResult)
            }
        }

        return null
    }

    /**
     * Returns null only when no init error is stored and the delegate reports itself initialized.
     * A stored error wins, so after a failed init every request keeps failing until a later init
     * succeeds and clears it.
     */
    internal fun getInitializeResult(): GamebaseException? {
        // 초기화 실패 결과가 있으면 그대로 반환함.
        if (ValidationUtil.isNotNull(initializeResult)) {
            return initializeResult
        }

        // 초기화가 완료되지 않았지만 에러정보는 정상인 경우에 대한 처리를 진행함
        if (!GbIapDelegate.isInitialized()) {
            // No stored error, yet the delegate is not ready, for example between init returning
            // and the UI-thread block finishing; this error is built from the simple class name
            // with code 4001.
            return GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.simpleName, 4001, "IapDelegate.isInitialized() is false.")
        }

        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun setDebugMode(enabled: Boolean) {
    }

    override fun setUserId(userId: String?) {
    }

    /**
     * Purchase by itemSeq. The busy flag is set before the product id lookup and cleared on each
     * handled exit after it: a lookup failure, a delegate result, or a caught exception.
     */
    override fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }
        // processingPurchase - 중복 결제를 방지하기 위해
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback.invoke(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, 4003))
            return
        }
        setProcessingPurchase(true)

        try {
            // itemSeq 로 productId 를 조회한 후 결제를 진행함.
            requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, exception ->
                if (productId == null) {
                    setProcessingPurchase(false)
                    callback(null, exception)
                } else {
                    val purchaseFlowParams = IapPurchaseFlowParams.Builder()
                            .setMarketItemId(productId)
                            .setGamebasePayload(gamebasePayload.toString())
                            .build()
                    try {
                        // Unlike the other purchase overload, the payload is sent as given,
                        // without a gamebaseProductId entry and without a developer payload.
                        GbIapDelegate.purchase(activity, storeCode, purchaseFlowParams) { resultStoreCode, result, purchaseReceipt ->
                            setProcessingPurchase(false)
                            // The caller gets the receipt before it is reported;
                            // ReceiptReportFilter can suppress the report but not the callback.
                            if (result.isSuccess) {
                                Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchaseReceipt")
                                callback(purchaseReceipt, null)

                                if (!ReceiptReportFilter.shouldSkip(purchaseReceipt)) {
                                    getInternalReport(activity.applicationContext)?.reportPurchase(purchaseReceipt)
                                }
                            } else {
                                val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                                Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $error")
                                callback(null, error)
                            }
                        }
                    } catch (e: GbIapInProgressException) {
                        // The delegate can throw at once, when a purchase is already running in it
                        // or it is not initialized; both paths release the busy flag before
                        // answering.
                        setProcessingPurchase(false)
                        callback.invoke(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, 4003, e))
                    } catch (e: GbIapServiceNotInitException) {
                        setProcessingPurchase(false)
                        callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
                    }
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            // Catches a not-initialized exception thrown while resolving the product id and
            // releases the flag set above.
            setProcessingPurchase(false)
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    private fun isProcessingPurchase(): Boolean = processingPurchase.get()

    private fun setProcessingPurchase(processing: Boolean) = processingPurchase.set(processing)

    /**
     * Shared by both purchase overloads, so only one purchase runs at a time across them. It is
     * declared after its accessors, but Kotlin initializes it with the object, before any method
     * can run.
     */
    private val processingPurchase = AtomicBoolean(false)

    // itemSeq 별 marketItemId 캐시
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * 결제를 위한 Product Id 를 가져오는 메소드
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long,
                                 itemSeqMap: MutableMap<Long, String>,
                                 callback: (String?, GamebaseException?) -> Unit) {
        // Resolves itemSeq to a market item id in three steps. An init error, or an itemSeq below
        // 1, fails at once (the latter with code 3); a cached id is returned without a request;
        // otherwise the product list is fetched and searched.
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }

        // itemSeq 를 모르면 결제를 진행할 수 없음.
        if (itemSeq < 1) {
            callback(null, GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, 3, "productId == isNullOrBlank(), itemSeq < 1"))
            return
        }

        // 이전에 조회한 결과가 없다면 상품 목록을 조회함.
        val productIdCached = itemSeqMap[itemSeq]
        // Example: after a product details response that lists itemSeq 7 with a non-blank id, a
        // purchase of 7 is answered here without another request.
        if (productIdCached != null) {
            callback(productIdCached, null)
            return
        }

        try {
            requestProductDetails(activity, storeCode) { inAppConsumableList, inAppNonConsumableList, exception ->
                if (exception != null) {
                    callback(null, exception)
                } else {
                    // The search runs over the fresh lists, consumables first, so the first item
                    // with a matching itemSeq wins; an item missing from both lists, or one with a
                    // blank id, gives code 3.
                    val productId = (inAppConsumableList.orEmpty() + inAppNonConsumableList.orEmpty())
                            .firstOrNull { it.itemSeq == itemSeq }
                            ?.marketItemId
                    if (productId.isNullOrBlank()) {
                        callback(null, GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, 3, "productId == isNullOrBlank(), itemSeq : $itemSeq"))
                    } else {
                        callback(productId, null)
                    }
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            // A not-initialized exception thrown right away becomes code 4001 through
            // createGbIapServiceNotInitGamebaseError.
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    private fun createGbIapServiceNotInitGamebaseError(e: GbIapServiceNotInitException): GamebaseException =
            GamebaseError.newError(PurchaseIAPAdapter::class.java.name, 4001, e)

    override fun requestActivatedPurchases(activity: Activity, storeCode: String,
                                           purchasableConfiguration: PurchasableConfiguration,
                                           callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        // Passes the delegate's result straight through; unlike requestConsumablePurchases, it
        // does not report the returned receipts.
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }

        try {
            GbIapDelegate.requestActivatedPurchases(activity, storeCode, purchasableConfiguration) { resultStoreCode, result, purchaseList ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchaseList")
                    callback(purchaseList, null)
                } else {
                    val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    override fun requestConsumablePurchases(activity: Activity?, storeCode: String,
                                            purchasableConfiguration: PurchasableConfiguration,
                                            callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        // activity may be null because promotionListener calls this for stores that run without
        // one; the report lookup below then gets a null context.
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }

        try {
            GbIapDelegate.requestConsumablePurchases(activity, storeCode, purchasableConfiguration) { resultStoreCode, result, purchaseList ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchaseList")
                    callback(purchaseList, null)

                    // Reporting happens after the caller's callback, and only for receipts that
                    // ReceiptReportFilter does not skip.
                    purchaseList?.filter { !ReceiptReportFilter.shouldSkip(it) }?.forEach {
                        getInternalReport(activity?.applicationContext)?.reportPurchase(it)
                    }
                } else {
                    val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * 결제 가능 상품 목록을 조회하고 itemSeq 캐시를 갱신함.
     */
    override fun requestProductDetails(activity: Activity, storeCode: String, callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit) {
        // Besides answering the caller, a successful response rebuilds itemSeqMap, which
        // requestProductId uses as its cache.
        Logger.d(TAG, "requestProductDetails($storeCode)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, null, this)
            return
        }

        try {
            GbIapDelegate.requestProductDetails(activity, storeCode) { resultStoreCode, result, inAppConsumableList, inAppNonConsumableList ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $inAppConsumableList, $inAppNonConsumableList")

                    // itemSeq 로 marketItemId 를 찾을 수 있도록 캐시함. An item without one is left out, so
                    // buying it fails with code 3 every time.
                    itemSeqMap.clear()
                    // Clearing first drops the ids of items that are no longer listed.
                    // Non-consumables are written after consumables, so if one itemSeq appears in
                    // both lists, the non-consumable id stays in the map.
                    inAppConsumableList?.forEach {
                        if (it.marketItemId.isNotBlank()) itemSeqMap[it.itemSeq] = it.marketItemId
                    }
                    inAppNonConsumableList?.forEach {
                        if (it.marketItemId.isNotBlank()) itemSeqMap[it.itemSeq] = it.marketItemId
                    }
                    // The cache is rebuilt before the callback runs, so a purchase started from
                    // inside this callback already finds the new ids.
                    callback(inAppConsumableList, inAppNonConsumableList, null)
                } else {
                    val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $error")
                    // On failure the cache is left exactly as it was.
                    callback(null, null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    override fun requestSubscriptionsStatus(activity: Activity, storeCode: String,
                                            purchasableConfiguration: PurchasableConfiguration,
                                            callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit) {
        // Only this flag is taken from the configuration and passed to the delegate.
        val isIncludeExpiredSubscriptions = purchasableConfiguration.isIncludeExpiredSubscriptions
        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $isIncludeExpiredSubscriptions)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }

        try {
            GbIapDelegate.requestSubscriptionsStatus(activity, storeCode, isIncludeExpiredSubscriptions) { resultStoreCode, result, subscriptionStatus ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $subscriptionStatus")
                    callback(subscriptionStatus, null)
                } else {
                    val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /* marketItemId */
    override fun purchase(activity: Activity, storeCode: String, gamebaseProduct: GamebasePurchase.GamebaseProduct, gamebasePayload: JSONObject, developerPayload: String?, callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        // Purchase by market item id. It uses the same init check and busy flag as the itemSeq
        // overload but needs no product lookup.
        val marketItemId = gamebaseProduct.marketItemId
        val gamebaseProductId = gamebaseProduct.gamebaseProductId
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")
        // 초기화 된 후에 진행해야함.
        getInitializeResult()?.run {
            callback(null, this)
            return
        }

        // processingPurchase - 중복 결제를 방지하기 위해
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback.invoke(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, 4003))
            return
        }

        // An empty marketItemId fails with code 3 before the busy flag is set, so it does not
        // block the next purchase.
        if (marketItemId.isNullOrEmpty()) {
            val errorMsg = "marketItemId is null or empty in GamebaseProduct : $gamebaseProduct"
            Logger.w(TAG, errorMsg)
            callback(null, GamebaseError.newErrorWithAppendMessage(PurchaseIAPAdapter::class.java.name, 3, errorMsg))
            return
        }
        setProcessingPurchase(true)

        // JSONObject.put changes the caller's object, so the gamebaseProductId entry stays in the
        // payload that was passed in.
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        val purchaseRequestParams = IapPurchaseFlowParams.Builder()
                .setMarketItemId(marketItemId)
                .setGamebasePayload(gamebasePayload.toString())
                .setDeveloperPayload(developerPayload)
                .build()

        try {
            GbIapDelegate.purchase(activity, storeCode, purchaseRequestParams) { resultStoreCode, result, purchaseReceipt ->
                setProcessingPurchase(false)
                if (result.isSuccess) {
                    Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchaseReceipt")
                    callback(purchaseReceipt, null)

                    if (!ReceiptReportFilter.shouldSkip(purchaseReceipt)) {
                        getInternalReport(activity.applicationContext)?.reportPurchase(purchaseReceipt)
                    }
                } else {
                    val error = IapErrorConverter.toGamebaseException(result, PurchaseIAPAdapter::class.java.name)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapInProgressException) {
            // Thrown exceptions release the flag here, in the same way the delegate callback
            // releases it on a normal result.
            setProcessingPurchase(false)
            callback.invoke(null, GamebaseError.newError(PurchaseIAPAdapter::class.java.name, 4003, e))
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }
}
