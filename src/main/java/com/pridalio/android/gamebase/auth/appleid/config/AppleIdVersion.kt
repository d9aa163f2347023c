/*
 * Version constant that AppleIdAuthAdapter logs in initialize and returns from getAdapterVersion.
 */
package com.pridalio.android.gamebase.auth.appleid.config

internal object AppleIdVersion {

    const val VERSION = "2.81.0"
}
