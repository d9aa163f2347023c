package com.pridalio.android.gamebase.base.purchase

/**
 * A purchase verified by the IAP server.
 */
data class PurchasableReceipt(
    val storeCode: String?,
    val itemSeq: Long,
    val marketItemId: String?,
    val productType: String?,
    val userId: String?,
    val price: Float,
    val currency: String?,
    val paymentSeq: String?,
    val paymentId: String?,
    val originalPaymentId: String?,
    val purchaseToken: String?,
    val accessToken: String?,
    val purchaseTime: Long,
    val expiryTime: Long,
    val payload: String?,
    val gamebaseProductId: String?
)
