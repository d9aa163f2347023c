package com.pridalio.android.gamebase.base.purchase

/**
 * The status of a subscription as the IAP server keeps it.
 */
data class PurchasableSubscriptionStatus(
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
    val purchaseTime: Long,
    val expiryTime: Long,
    val payload: String?,
    val statusCode: Int,
    val statusDescription: String?,
    val subscriptionManagementPageUrl: String?
)
