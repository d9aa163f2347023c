/*
 * Holds the three values a purchase flow starts with; they can only be made through Builder, whose
 * build() insists on a market item id while either payload may stay null.
 */
package com.pridalio.android.gamebase.purchase.toastiap.model

/**
 * What a purchase flow is launched with.
 */
class IapPurchaseFlowParams private constructor(
    val marketItemId: String,
    val gamebasePayload: String?,
    val developerPayload: String?
) {
    /**
     * Each setter returns this Builder through apply, so calls chain, and a later call to the same
     * setter overwrites the earlier value.
     */
    class Builder {
        private var marketItemId: String? = null
        private var gamebasePayload: String? = null
        private var developerPayload: String? = null

        fun setMarketItemId(marketItemId: String) = apply { this.marketItemId = marketItemId }

        fun setGamebasePayload(gamebasePayload: String?) = apply { this.gamebasePayload = gamebasePayload }

        fun setDeveloperPayload(developerPayload: String?) = apply { this.developerPayload = developerPayload }

        /**
         * Throws IllegalArgumentException with "marketItemId is null." when setMarketItemId was
         * never called.
         */
        fun build() = IapPurchaseFlowParams(requireNotNull(marketItemId) { "marketItemId is null." },
            gamebasePayload, developerPayload)
    }
}
