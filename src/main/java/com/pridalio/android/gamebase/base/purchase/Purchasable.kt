/*
 * Store adapters implement this one property, so their version string can be read without knowing
 * the adapter's type.
 */
package com.pridalio.android.gamebase.base.purchase

/**
 * A store adapter of the build; its version must match Gamebase.getSDKVersion().
 */
interface Purchasable {
    val adapterVersion: String
}
