/*
 * Configures Apple ID sign-in as a web-view auth adapter. After base initialization it fills a
 * missing service ID from the launching info. It also supplies the sub-code parameters for the
 * server and web login requests, its version string, and the activity class that hosts the web
 * login.
 */
package com.pridalio.android.gamebase.auth.appleid.config

import android.app.Activity

import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util.NetworkUtil
import com.pridalio.android.gamebase.webauth.WebViewAuthAdapter

internal class AppleIdAuthAdapter : WebViewAuthAdapter() {

    /**
     * Initializes the adapter; when no service ID is set yet, it is read from the launching app info
     */
    override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(activity, authProviderConfiguration)

        Logger.d(TAG, "Auth AppleId Adapter Version: " + getAdapterVersion())

        // A service ID that is already set is kept; only a null one is looked up, under a key
        // built from the provider name, such as launching.app.idP.<provider>.serviceId.
        if (getServiceId() == null) {
            setServiceId(
                NetworkUtil.getAppInfoValue(
                    authProviderConfiguration.getLaunchingInfo(),
                    "launching.app.idP." + getProviderName() + ".serviceId"
                )
            )
        }
    }

    /**
     * Server login and web login send the same sub-code value under different keys, so change both
     * together.
     */
    override fun getServerLoginParams(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }

    override fun getWebLoginParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    /**
     * AuthAdapter version information
     */
    override fun getAdapterVersion(): String {
        return AppleIdVersion.VERSION
    }

    /**
     * Activity used for web login
     */
    override fun getWebLoginActivityClass(): Class<AppleIdWebLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }

    companion object {

        private const val TAG = "AuthAppleId"
    }
}
