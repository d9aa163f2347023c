/*
 * Lets each purchase through to the report once per process, keyed by its paymentSeq in a set that
 * lives as long as the object and is never cleared.
 */
package com.pridalio.android.gamebase.purchase.toastiap.report

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import java.util.Collections
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * A receipt reaches the report once: the same purchase comes back from the purchase flow, the
 * updated-purchases listener and every query of consumable purchases.
 */
object ReceiptReportFilter {
    /**
     * Wrapped with synchronizedSet so that concurrent callers can't both add the same key.
     */
    private val reportedPaymentSeqs = Collections.synchronizedSet(HashSet<String>())

    /** True for no receipt, a receipt without paymentSeq, or one already let through. */
    @OptIn(ExperimentalContracts::class)
    @JvmStatic
    fun shouldSkip(receipt: PurchasableReceipt?): Boolean {
        // Lets Kotlin callers use the receipt as non-null after a false result.
        contract { returns(false) implies (receipt != null) }
        val paymentSeq = receipt?.paymentSeq
        // A null or "" paymentSeq can't be told apart from others, so such a receipt is always
        // skipped.
        if (paymentSeq.isNullOrEmpty()) {
            return true
        }
        // add is false for a key already present, e.g. the second "p1" is skipped and the first is
        // not.
        return !reportedPaymentSeqs.add(paymentSeq)
    }
}
