/*
 * Defines what the SDK calls on a purchase module. init takes the bundle of activity, store, key,
 * user and listener, and returns a nullable GamebaseException. Every store call reports
 * asynchronously through a Kotlin function that gets either its result or a GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import org.json.JSONObject

/**
 * The purchase module the SDK loads.
 */
interface GamebasePurchasable {
    /**
     * Gets the whole init bundle at once, with no separate setters for the store or the key.
     */
    fun init(gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration): GamebaseException?

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun setDebugMode(enabled: Boolean)

    fun setUserId(userId: String?)

    /**
     * Buys by IAP item sequence number, with the SDK's JSON payload.
     */
    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject,
                 callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    /**
     * Buys a console product; developerPayload may be null.
     */
    fun purchase(activity: Activity, storeCode: String, gamebaseProduct: GamebasePurchase.GamebaseProduct,
                 gamebasePayload: JSONObject, developerPayload: String?,
                 callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                  callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    /**
     * The activity is nullable here only, unlike in the other store calls.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                   callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    /**
     * The callback receives two separate item lists ahead of the error.
     */
    fun requestProductDetails(activity: Activity, storeCode: String,
                              callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit)

    /**
     * purchasableConfiguration carries the choice to include expired subscriptions.
     */
    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                   callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit)
}
