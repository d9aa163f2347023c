/*
 * Base for login providers whose sign-in happens on a web page. login builds the page URL from the
 * server URL, the provider name, the service id and the subclass's web parameters. It then puts a
 * callback into MemberWebViewLoginActivity's shared slot and starts the subclass's activity with
 * that URL. When the page reports back, the result map gets getServerLoginParams() added before it
 * reaches the caller.
 */
package com.pridalio.android.gamebase.webauth

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.cynovio.android.http.HttpRequester
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger

import java.io.IOException

/**
 * A login done on a web page in getWebLoginActivityClass(); the page's redirect parameters plus
 * getServerLoginParams() are the result for the SDK's server login.
 */
abstract class WebViewAuthAdapter {

    /**
     * Set through setServiceId and sent as the serviceId query parameter on each login.
     */
    private var serviceIdValue: String? = null

    /**
     * Only logs here. Subclasses extend it for their own setup.
     */
    open fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize " + getProviderName())
    }

    fun getServiceId(): String? = serviceIdValue

    fun setServiceId(serviceId: String?) {
        serviceIdValue = serviceId
    }

    /** The name the SDK loads the adapter by: "appleid" for AppleIdAuthAdapter. */
    fun getProviderName(): String = javaClass.simpleName.removeSuffix("AuthAdapter").lowercase()

    /**
     * Added to a successful page result, and on a key clash these values win.
     */
    abstract fun getServerLoginParams(): Map<String, String>

    /**
     * Each entry becomes one query parameter on the login URL.
     */
    abstract fun getWebLoginParams(): Map<String, String>

    abstract fun getAdapterVersion(): String

    /**
     * The activity started for the page. It receives the URL as EXTRA_LOGIN_URL.
     */
    abstract fun getWebLoginActivityClass(): Class<out MemberWebViewLoginActivity>

    /** Opens the login page of the provider with the service id and getWebLoginParams(). */
    fun login(activity: Activity, callback: GamebaseDataCallback<Map<String, String>>) {
        val builder = try {
            Uri.parse(HttpRequester.serverUrl() + "/auth/login/" + getProviderName()).buildUpon()
        } catch (e: IOException) {
            // When serverUrl throws, the callback gets the error and no activity starts.
            callback.onCallback(null, GamebaseError.newError(TAG, 999, e))
            return
        }
        builder.appendQueryParameter("serviceId", serviceIdValue)
        getWebLoginParams().forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        // The slot is shared, so a second login before the first reports replaces the first
        // callback.
        MemberWebViewLoginActivity.loginCallback = GamebaseDataCallback { result, error ->
            callback.onCallback(result?.plus(getServerLoginParams()), error)
        }
        activity.startActivity(
            Intent(activity, getWebLoginActivityClass())
                .putExtra(MemberWebViewLoginActivity.EXTRA_LOGIN_URL, builder.build().toString())
        )
    }

    companion object {
        private const val TAG = "WebViewAuthAdapter"
    }
}
