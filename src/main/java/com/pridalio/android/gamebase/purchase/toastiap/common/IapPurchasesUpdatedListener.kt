/*
 * A single-method listener that Kotlin lambdas can implement. It reports the store code and a list
 * of per-purchase results.
 */
package com.pridalio.android.gamebase.purchase.toastiap.common

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Purchases the store updated outside a purchase flow of this SDK, verified by the IAP server.
 */
fun interface IapPurchasesUpdatedListener {
    /**
     * One call carries every result of a single update.
     */
    fun onPurchasesUpdated(storeCode: String, results: List<Result>)

    /** One updated purchase; a successful one holds its receipt. */
    class Result(val result: IapResult, private val purchaseReceipt: PurchasableReceipt?) {
        // Needs both IAP success and a receipt. A successful result with no receipt still counts
        // as failed.
        val isSuccess: Boolean
            get() = result.isSuccess && purchaseReceipt != null

        /** Read only when isSuccess. */
        val receipt: PurchasableReceipt
            get() = checkNotNull(purchaseReceipt) { "No receipt: $result" }
    }
}
