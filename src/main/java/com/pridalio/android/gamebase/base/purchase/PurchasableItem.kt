package com.pridalio.android.gamebase.base.purchase

/**
 * An item of the IAP catalogue with the store's details (price, currency, title) where the store
 * knows the product.
 */
data class PurchasableItem(
    val itemSeq: Long,
    val marketItemId: String,
    val productType: String?,
    val itemName: String?,
    val price: Double,
    val currency: String?,
    val localizedPrice: String?,
    val localizedTitle: String?
)
