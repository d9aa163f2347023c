/*
 * Passes the launching info JSON, which may be null, unchanged to whoever reads it.
 */
package com.pridalio.android.gamebase.authprovider

import org.json.JSONObject

/**
 * What an auth adapter is initialized with: the app's launching info.
 */
class AuthProviderConfiguration(private val launchingInfo: JSONObject?) {

    fun getLaunchingInfo(): JSONObject? = launchingInfo
}
