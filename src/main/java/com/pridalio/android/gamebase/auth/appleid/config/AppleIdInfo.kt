/*
 * Holds the Apple ID module's version string as a compile-time constant.
 */
package com.pridalio.android.gamebase.auth.appleid.config

internal object AppleIdInfo {

    const val VERSION = "2.81.0"
}
