/*
 * Registers the Firebase Cloud Messaging token for one user, together with the push settings, with
 * the server. registerPush settles the notification permission first; registerToken is reached
 * only through onNotificationPermissionResult. The token is fetched asynchronously, then posted
 * from a new thread, and the outcome returns to the callback as null or an error.
 */
package com.pridalio.android.gamebase.toastpush

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build

import com.cynovio.android.http.HttpRequester
import com.cynovio.android.util.UiThreadHelper
import com.google.firebase.messaging.FirebaseMessaging
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.util.PermissionsUtil

import java.io.IOException

import org.json.JSONObject

/**
 * Registers the device's push token of the user with the push server, once notifications may be posted.
 */
class GamebaseToastPush(private val userId: String) {

    /**
     * Asks for POST_NOTIFICATIONS (from Android 13 on) and registers the token; the callback gets null
     * on success, else the error.
     */
    fun registerPush(
        activity: Activity,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions,
        callback: GamebaseCallback,
    ) {
        // One permission callback serves both branches, so below Android 13 the flow runs as if
        // the permission had just been granted.
        val permissionCallback = PushPermissionCallback(this, activity, callback, configuration, options)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionCallback.onGranted()
        } else {
            PermissionsUtil.requestPermission(activity, Manifest.permission.POST_NOTIFICATIONS, permissionCallback)
        }
    }

    private fun registerToken(
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions,
        callback: GamebaseCallback,
    ) {
        // The token task completes asynchronously, and Play services runs this listener on the
        // main thread.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // No token means no HTTP call. This error reaches the callback straight from the
                // listener, not through runOnUiThread.
                callback.onCallback(GamebaseError.newError(DOMAIN, PUSH_REGISTER_FAILED, task.exception))
                return@addOnCompleteListener
            }
            // HttpRequester.post returns its response directly, so the call runs on its own thread
            // rather than on the listener's.
            Thread {
                val body = JSONObject()
                    .put("token", task.result)
                    .put("pushEnabled", configuration.isPushEnabled)
                    .put("adAgreement", configuration.isAdAgreement)
                    .put("adAgreementNight", configuration.isAdAgreementNight)
                    .put("foregroundEnabled", options.isForegroundEnabled)
                    .put("badgeEnabled", options.isBadgeEnabled)
                    .put("soundEnabled", options.isSoundEnabled)
                // The value is null only for a successful response. A failed one gives, e.g.,
                // "HTTP 500" appended to the error. An IOException from serverUrl or post becomes
                // the error's cause.
                val error = try {
                    // Uri.encode keeps the userId to one path segment, e.g. "a b/c" becomes
                    // "a%20b%2Fc".
                    val url = HttpRequester.serverUrl() + "/push/users/" + Uri.encode(userId) + "/token"
                    val response = HttpRequester.post(url, body.toString())
                    if (response.isSuccessful) null
                    else GamebaseError.newErrorWithAppendMessage(DOMAIN, PUSH_REGISTER_FAILED, "HTTP " + response.code)
                } catch (e: IOException) {
                    GamebaseError.newError(DOMAIN, PUSH_REGISTER_FAILED, e)
                }
                // Every outcome of the HTTP step is reported on the UI thread.
                UiThreadHelper.runOnUiThread { callback.onCallback(error) }
            }.start()
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        /**
         * This code and DOMAIN go into every registration error made here.
         */
        private const val PUSH_REGISTER_FAILED = 5101

        /** Whether notifications may be posted now: POST_NOTIFICATIONS is held (always so before Android 13). */
        @Suppress("UNUSED_PARAMETER")
        fun isNotificationPermissionGranted(push: GamebaseToastPush, context: Context): Boolean {
            // Below API 33 the result is true without any check.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                PermissionsUtil.isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS)
        }

        /** Ends the permission step: an error goes to the callback, else the token is registered. */
        @Suppress("UNUSED_PARAMETER")
        fun onNotificationPermissionResult(
            callback: GamebaseCallback,
            activity: Activity,
            push: GamebaseToastPush,
            configuration: PushConfiguration,
            options: GamebaseNotificationOptions,
            error: GamebaseException?,
        ) {
            // A permission error is passed on unchanged, and no token is fetched.
            if (error != null) {
                callback.onCallback(error)
                return
            }
            push.registerToken(configuration, options, callback)
        }
    }
}
