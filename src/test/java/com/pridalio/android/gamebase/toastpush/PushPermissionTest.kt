/*
 * Tests GamebaseToastPush.registerPush with and without the POST_NOTIFICATIONS permission, against
 * the push endpoint of a StandInServer. register starts the call and returns a thread-safe list
 * that the callback fills, because the test polls that list while the call runs. When the
 * permission is granted, the registration is stored under the user id. Otherwise the test feeds
 * back the permission dialog's answer and checks the error.
 */
package com.pridalio.android.gamebase.toastpush

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PushPermissionTest {
    private val standIn = StandInServer()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        System.setProperty("gamebase.server.url", standIn.start())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        standIn.close()
        // Cleared so the URL of a closed server does not remain set for later test classes.
        System.clearProperty("gamebase.server.url")
    }

    private fun register(): List<GamebaseException?> {
        val results = CopyOnWriteArrayList<GamebaseException?>()
        GamebaseToastPush("user-1").registerPush(
            activity, PushConfiguration(true, false, true), GamebaseNotificationOptions(true, true, false)
        ) { results.add(it) }
        return results
    }

    /** The system's answer to the permission dialog, as the Activity receives it. */
    private fun answer(result: Int) {
        // The permission request shows up as an activity started for result. Replying to its
        // intent with these extras delivers the dialog's answer.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(POST_NOTIFICATIONS))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }

    @Test
    fun grantedRegistersTokenWithPushServer() {
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        val results = register()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper, until the token fetch and the server call
        // end in the callback.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(null), results)
        val kept = JSONObject(standIn.push.registration("user-1"))
        assertEquals(FirebaseMessaging.getInstance().token.result, kept.getString("token"))
        // The six stored flags follow the register arguments: PushConfiguration gives true, false,
        // true and the notification options give true, true, false.
        assertEquals(listOf(true, false, true, true, true, false),
            listOf("pushEnabled", "adAgreement", "adAgreementNight", "foregroundEnabled", "badgeEnabled", "soundEnabled")
                .map { kept.getBoolean(it) })
    }

    @Test
    fun denialAndRefusedGrantReachCallbackAsErrors() {
        // No permission is granted here, so register opens the permission dialog instead of
        // registering.
        val denied = register()
        answer(PERMISSION_DENIED)
        assertEquals(5, denied.single()!!.code)
        assertEquals("com.pridalio.android.gamebase.base.util.PermissionsUtil", denied.single()!!.domain)

        // The dialog says granted, the re-check still finds the permission refused.
        val refused = register()
        answer(PERMISSION_GRANTED)
        // Both outcomes use code 5, and the domain tells a dialog denial (PermissionsUtil) from a
        // failed re-check after the dialog (GamebaseToastPush).
        assertEquals(5, refused.single()!!.code)
        assertEquals("com.pridalio.android.gamebase.toastpush.GamebaseToastPush", refused.single()!!.domain)
        // Neither failed attempt stores a registration for the user.
        assertNull(standIn.push.registration("user-1"))
    }
}
