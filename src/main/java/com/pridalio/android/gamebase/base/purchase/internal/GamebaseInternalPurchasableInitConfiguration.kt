/*
 * Bundles what purchase init needs and exposes the plain values as a settings map. Its string form
 * is built from that map.
 */
package com.pridalio.android.gamebase.base.purchase.internal

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * What the SDK hands to the purchase module's init: the store, the IAP app key, the logged-in
 * user, the store ids set in the IAP console and the listener of purchases made outside a flow.
 */
class GamebaseInternalPurchasableInitConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeCode: String,
    val userId: String,
    val storeIdMap: Map<String, String>,
    val userPurchaseUpdatedListener: ((PurchasableReceipt) -> Unit)?
) {
    /**
     * The activity and the listener are left out, so only these four values reach the map.
     */
    fun toPurchaseInitSettings(): Map<String, Any?> = mapOf(
        "storeCode" to storeCode,
        "appKey" to appKey,
        "userId" to userId,
        "storeIdMap" to storeIdMap
    )

    /**
     * Prints the map, so the activity and the listener never appear in the string, while appKey
     * and userId do.
     */
    override fun toString() = "GamebaseInternalPurchasableInitConfiguration${toPurchaseInitSettings()}"
}
