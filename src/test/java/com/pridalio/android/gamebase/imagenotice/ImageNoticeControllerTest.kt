/*
 * Drives ImageNoticeController.showImageNotices against a StandInServer whose game socket answers
 * the controller's API with a set document. It then inspects the overlay the controller adds to
 * the Activity's content view. Page clicks collect in events and close-callback errors in closes.
 * showsTwoPages holds the flow shared by the ROLLING and POPUP types, and each type supplies its
 * own way to reach page two.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.WebSocketUtil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ImageNoticeControllerTest {
    private val standIn = StandInServer()
    private lateinit var activity: Activity
    private val closes = mutableListOf<GamebaseException?>()
    private val events = mutableListOf<String?>()

    @Before
    fun setUp() {
        // The server URL goes through a system property, so it is set before the Activity and
        // controller are created.
        System.setProperty("gamebase.server.url", standIn.start())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        standIn.gameSocket.closeSockets()
        standIn.close()
    }

    private fun show(document: String?) {
        document?.let { standIn.gameSocket.setDocument(ImageNoticeController.API_ID, it) }
        ImageNoticeController().showImageNotices(activity, ImageNoticeConfiguration(), { closes += it }) { data, _ -> events += data }
    }

    /**
     * Idles the main looper up to 500 times, 10 ms apart, which is about 5 s, because callbacks
     * run only when the looper is idled.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun page(id: Int) = """{"imageNoticeId":$id,"imageUrl":"${standIn.url()}/img/$id.png","clickScheme":"notice://$id"}"""

    /**
     * getChildAt(-1) yields null on an empty content view, so overlay is null before a notice
     * shows and after it closes.
     */
    private val overlay
        get() = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { it.getChildAt(it.childCount - 1) as ViewGroup? }

    /**
     * Child 0 is the page image, whose click reports its clickScheme. Child 1 moves a POPUP to its
     * next page and closes on the last page.
     */
    private fun click(child: Int) = overlay!!.getChildAt(child).performClick()

    private fun showsTwoPages(type: String, nextPage: () -> Unit) {
        show("""{"hasImageNotice":true,"type":"$type","pages":[${page(1)},${page(2)}]}""")
        await { overlay != null }
        click(0)
        nextPage()
        click(0)
        assertEquals(listOf("notice://1", "notice://2"), events)
        assertTrue(closes.isEmpty())
        // Page clicks never close the notice. Only child 1 on the last page closes it, with a null
        // error, and removes the overlay.
        click(1)
        assertEquals(listOf(null), closes)
        assertNull(overlay)
    }

    @Test
    fun rollingNoticeShowsPagesReportsClickAndClose() = showsTwoPages("ROLLING") {
        // Advancing the looper clock by one rolling interval turns the page without a click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RollingImageNoticeManager.ROLLING_INTERVAL_MILLIS))
    }

    @Test
    fun popupNoticeShowsPagesInTurn() = showsTwoPages("POPUP") { click(1) }

    @Test
    fun noNoticeOtherTypeAndRequestErrorEndAtOnce() {
        show(null)
        await { closes.size == 1 }
        assertNull(closes[0])
        // A type other than ROLLING or POPUP, here the lowercase spelling, ends with error 8003
        // and shows no overlay.
        show("""{"hasImageNotice":true,"type":"rolling","pages":[${page(1)}]}""")
        await { closes.size == 2 }
        assertEquals(8003, closes[1]!!.code)
        // With the server closed the request fails, and the socket error code reaches the close
        // callback.
        standIn.gameSocket.closeSockets()
        standIn.close()
        show(null)
        await { closes.size == 3 }
        assertEquals(WebSocketUtil.SOCKET_ERROR, closes[2]!!.code)
        assertNull(overlay)
    }
}
