/*
 * Turns the outcome of a notification permission request into one call to
 * GamebaseToastPush.onNotificationPermissionResult. It passes along the callback, activity, push,
 * configuration and options it was built with, together with either no error or an error
 * describing why permission is missing.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.util.PermissionsUtil

internal class PushPermissionCallback(
    private val push: GamebaseToastPush,
    private val activity: Activity,
    private val callback: GamebaseCallback,
    private val configuration: PushConfiguration,
    private val options: GamebaseNotificationOptions,
) : PermissionsUtil.PermissionRequestCallback {
    override fun onGranted() {
        // Even after a grant is reported, the permission state is checked again through the push
        // instance; if that check fails, a denial error is passed instead of null.
        val isPermissionGranted = GamebaseToastPush.isNotificationPermissionGranted(push, activity.applicationContext)
        if (isPermissionGranted) {
            GamebaseToastPush.onNotificationPermissionResult(callback, activity, push, configuration, options, null)
        } else {
            GamebaseToastPush.onNotificationPermissionResult(
                callback,
                activity,
                push,
                configuration,
                options,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPush",
                    5, "Request 'android.permission.POST_NOTIFICATIONS' DENIED!"
                )
            )
        }
    }

    override fun onDenied(permissionException: GamebaseException) {
        // The exception from the permission request is forwarded unchanged as the error.
        GamebaseToastPush.onNotificationPermissionResult(
            callback,
            activity,
            push,
            configuration,
            options,
            permissionException
        )
    }
}
