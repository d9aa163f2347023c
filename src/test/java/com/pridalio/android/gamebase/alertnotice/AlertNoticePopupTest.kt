/*
 * Tests the alert notice popup held by GamebaseCore. It shows the title and message with Detail
 * and Close buttons, and Detail opens WebViewActivity for a result. When that result comes back,
 * the popup shows again, either through Gamebase.onActivityResult or, on GamebaseMainGameActivity,
 * through the activity's own result. Close ends the cycle and calls the close callback once, and a
 * notice without a URL offers Close alone.
 */
package com.pridalio.android.gamebase.alertnotice

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.activity.GamebaseMainGameActivity
import com.pridalio.android.gamebase.launching.data.LaunchingAlertNotice
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webviewintent.WebViewIntent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Jobs ALERT NOTICE and UNITY RESULT. */
@RunWith(RobolectricTestRunner::class)
class AlertNoticePopupTest {
    private val popup = GamebaseCore.getInstance().alertNoticePopup
    private val notice = LaunchingAlertNotice("Title", "Message", "https://example.com/n")
    /**
     * Counts calls to the close callback passed to show.
     */
    private var closed = 0

    private fun dialog(): AlertDialog {
        // Runs pending main-looper work first, so the latest dialog reflects every show or dismiss
        // already posted.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Idles again after the click so the changes it causes are done before the next assertion.
     */
    private fun click(which: Int) = dialog().getButton(which).performClick().also { dialog() }

    private fun <T : Activity> open(type: Class<T>) = Robolectric.buildActivity(type).setup().get()

    @Test
    fun detailReturnShowsAgainUntilClosedAndNoUrlOnlyClose() {
        val activity = open(Activity::class.java)
        popup.show(activity, notice, { closed++ })
        val first = dialog()
        assertEquals(listOf("Title", "Message", "Detail", "Close"), listOf(shadowOf(first).title, shadowOf(first).message,
            first.getButton(BUTTON_POSITIVE).text, first.getButton(BUTTON_NEGATIVE).text).map { it.toString() })

        click(BUTTON_POSITIVE)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Detail starts WebViewActivity for a result with request code 38294 and puts the notice
        // URL under WebViewIntent.EXTRA_URL.
        assertEquals(38294, started.requestCode)
        assertEquals(WebViewActivity::class.java.name, started.intent.component!!.className)
        assertEquals("https://example.com/n", started.intent.getStringExtra(WebViewIntent.EXTRA_URL))

        // A result for another request code is ignored, and the same dialog stays the latest.
        Gamebase.onActivityResult(1, 0, null)
        assertSame(first, dialog())
        // The matching request code shows a new dialog for the same notice.
        Gamebase.onActivityResult(38294, 0, null)
        val again = dialog()
        assertTrue(again !== first && again.isShowing && shadowOf(again).title == "Title")

        click(BUTTON_NEGATIVE)
        assertFalse(dialog().isShowing)
        // After Close, a late result with the same code shows nothing new, and the close callback
        // has run exactly once.
        Gamebase.onActivityResult(38294, 0, null)
        assertSame(again, dialog())
        assertEquals(1, closed)

        popup.show(activity, LaunchingAlertNotice("Title", "Message", null), {})
        // Without a URL, the positive button becomes Close and the negative button is hidden.
        assertEquals("Close", dialog().getButton(BUTTON_POSITIVE).text)
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).visibility)
    }

    private fun detailAndBackOnUnity(notice: LaunchingAlertNotice): AlertDialog {
        val activity = open(GamebaseMainGameActivity::class.java)
        popup.show(activity, notice, {})
        val first = dialog()
        click(BUTTON_POSITIVE)
        // Delivers the started activity's result back to the activity itself, instead of calling
        // Gamebase.onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        return first
    }

    @Test
    fun unityResultShowsNoticeAgain() {
        val first = detailAndBackOnUnity(notice)
        assertTrue(dialog() !== first && dialog().isShowing)
    }

    @Test
    fun unityLogsExceptionFromGamebase() {
        var reads = 0
        val first = detailAndBackOnUnity(object : LaunchingAlertNotice("T", "M", "https://example.com/n") {
            // Only the first getUrl call returns the URL; every later call throws, so showing the
            // notice again fails.
            override fun getUrl() = if (reads++ == 0) super.getUrl() else throw IllegalStateException("broken notice")
        })
        // The failure leaves the first dialog as the latest one and is logged under
        // GamebasePluginUtil.tag with its message.
        assertSame(first, dialog())
        assertTrue(ShadowLog.getLogsForTag(GamebasePluginUtil.tag).any { it.msg.contains("broken notice") })
    }
}
