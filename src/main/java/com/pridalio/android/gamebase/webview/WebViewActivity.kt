/*
 * Shows the page from the intent's URL extra in a WebView with JavaScript on. When the page opens
 * a file chooser, the chosen uploader and the page's callback are kept in fields, because the
 * activity's result and permission callbacks are forwarded to that uploader. The upload listener
 * clears both fields when the upload ends. Intent extras can turn on content debugging and turn
 * off open and close animations.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader
import com.pridalio.android.gamebase.webviewintent.WebViewIntent

/**
 * Shows the URL of its [WebViewIntent] in a WebView. The page's file chooser is served by
 * [CameraCaptureUploader] when it asks for capture, else by [MediaUploader].
 */
class WebViewActivity : Activity() {

    /**
     * Passed to each uploader so it can report the end of an upload here.
     */
    interface FileUploadListener {
        fun onUploadFinished()
    }

    /**
     * Passed to each uploader; a refusal is only logged.
     */
    interface PermissionErrorListener {
        fun onPermissionError(permission: String)
    }

    /**
     * Non-null only while an upload is under way. Forwarding depends on it.
     */
    private var fileUploader: FileUploader? = null
    /**
     * Kept beside the uploader so onActivityResult can hand it back.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val uploadListener = object : FileUploadListener {
        override fun onUploadFinished() {
            // Clearing both fields stops later results from reaching a finished uploader.
            fileUploader = null
            filePathCallback = null
        }
    }

    private val permissionErrorListener = object : PermissionErrorListener {
        override fun onPermissionError(permission: String) {
            Logger.w(TAG, "File upload refused: $permission")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies to the opening transition.
        skipAnimationIfAsked()
        if (intent.getBooleanExtra(WebViewIntent.EXTRA_DEBUG_MODE, false)) {
            // This setting is process-wide, so it affects every WebView in the app.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?,
            ): Boolean {
                val activity = this@WebViewActivity
                // A null params means the request has no capture, so MediaUploader serves it.
                val uploader = if (params?.isCaptureEnabled == true) {
                    CameraCaptureUploader(activity, uploadListener, permissionErrorListener)
                } else {
                    MediaUploader(activity, uploadListener, permissionErrorListener)
                }
                // Set before upload(), which may finish (and clear them) at once.
                fileUploader = uploader
                filePathCallback = callback
                uploader.upload(activity, callback, params)
                // Returning true means the page's callback will be answered, which the uploader
                // now owns.
                return true
            }
        }
        setContentView(webView)
        // Without a URL extra the WebView stays blank.
        intent.getStringExtra(WebViewIntent.EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so that it overrides the closing transition.
        skipAnimationIfAsked()
    }

    @Suppress("DEPRECATION")
    private fun skipAnimationIfAsked() {
        // The extra defaults to true, so animations stay unless the extra is false.
        if (!intent.getBooleanExtra(WebViewIntent.EXTRA_ANIMATION, true)) {
            overridePendingTransition(0, 0)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive with no upload under way are ignored.
        fileUploader?.onActivityResult(requestCode, resultCode, data, filePathCallback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers reach only the uploader of the current upload.
        fileUploader?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    companion object {
        private const val TAG = "WebViewActivity"
    }
}
