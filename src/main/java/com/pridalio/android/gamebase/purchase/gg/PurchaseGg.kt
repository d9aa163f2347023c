/*
 * A singleton whose only content is the adapter's version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

/**
 * The GG store adapter: its presence in the build makes the store usable.
 */
object PurchaseGg : Purchasable {
    /**
     * A fixed string, so it only changes when this code does.
     */
    override val adapterVersion: String = "2.81.0"
}
