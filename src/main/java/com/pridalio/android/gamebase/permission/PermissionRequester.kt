/*
 * Forwards a permission request straight to the activity.
 */
package com.pridalio.android.gamebase.permission

import android.app.Activity

/** Asks for runtime permissions; the answer arrives in the activity's onRequestPermissionsResult. */
object PermissionRequester {

    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        // Activity.requestPermissions exists from API 23. The result goes only to the activity,
        // not to any callback here.
        activity.requestPermissions(permissions, requestCode)
    }
}
