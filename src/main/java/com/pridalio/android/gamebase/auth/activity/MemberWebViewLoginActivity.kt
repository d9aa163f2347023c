/*
 * Runs a web sign-in inside a WebView and reports the outcome to the callback held in the
 * companion object. A progress indicator shows while each page loads. The redirect and back-press
 * paths both go through finishLogin.
 */
package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.ui.GamebaseProgress

/**
 * Loads the login URL of EXTRA_LOGIN_URL; the sign-in page's redirect to a REDIRECT_SCHEME URL ends
 * the login with that URL's query parameters, back ends it with an error.
 */
open class MemberWebViewLoginActivity : Activity() {

    private lateinit var progress: GamebaseProgress

    /**
     * Open, so subclasses can supply their own progress indicator.
     */
    protected open fun createLoadingProgress(): GamebaseProgress = GamebaseProgress(TAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progress = createLoadingProgress()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progress.show(this@MemberWebViewLoginActivity)
            }

            override fun onPageFinished(view: WebView, url: String) {
                progress.dismiss()
            }

            @Deprecated("Kept: the only form before API 24")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != REDIRECT_SCHEME) {
                    // Other schemes return false, so the WebView loads them itself.
                    return false
                }
                finishLogin(uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }, null)
                return true
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_LOGIN_URL) ?: "")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 3001 is the code that GamebaseError describes as a login cancelled by the user.
        finishLogin(null, GamebaseError.newError(TAG, LOGIN_CANCELED))
    }

    private fun finishLogin(result: Map<String, String>?, error: GamebaseException?) {
        progress.dismiss()
        // The callback is cleared before it is called, so a second finishLogin reports nothing.
        val callback = loginCallback
        loginCallback = null
        setResult(if (error == null) RESULT_OK else RESULT_CANCELED)
        finish()
        // The activity is already finishing when the callback runs.
        callback?.onCallback(result, error)
    }

    companion object {
        private const val TAG = "MemberWebViewLoginActivity"
        private const val LOGIN_CANCELED = 3001
        const val EXTRA_LOGIN_URL = "loginUrl"
        const val REDIRECT_SCHEME = "gamebase"

        /** Told the outcome of the login that runs now. */
        internal var loginCallback: GamebaseDataCallback<Map<String, String>>? = null
    }
}
