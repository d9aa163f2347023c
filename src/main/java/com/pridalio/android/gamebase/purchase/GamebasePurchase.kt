package com.pridalio.android.gamebase.purchase

/**
 * The purchase types the game hands to the SDK.
 */
object GamebasePurchase {
    /** A product of the Gamebase console: its own id and the store's product id. */
    data class GamebaseProduct(val gamebaseProductId: String?, val marketItemId: String?)
}
