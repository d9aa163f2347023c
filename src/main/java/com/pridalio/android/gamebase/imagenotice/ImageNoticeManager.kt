/*
 * Base class of the image-notice presenters. Subclasses implement show and get an Overlay from
 * overlay(): a full-screen FrameLayout added over the activity's content, with an image view
 * filling it and a close button in the top end corner. showPage loads a page's image from its URL
 * on a new thread and sets it on the UI thread, and remove takes the layout out of its parent.
 * Subclasses decide when to show pages, when to remove the overlay, and when to call
 * closeCallback.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

import java.net.URL

import kotlin.concurrent.thread

/**
 * Shows image notice pages on an activity: one page view and a close button over its content.
 */
abstract class ImageNoticeManager {

    abstract fun show(
        activity: Activity?,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    )

    /** Adds the overlay to the activity, or reports error 3 through closeCallback without one. */
    protected fun overlay(activity: Activity?, configuration: ImageNoticeConfiguration?, closeCallback: GamebaseCallback): Overlay? {
        if (activity == null) {
            // Error code 3 in DOMAIN goes to the close callback, so a missing activity ends the
            // notice before anything is shown.
            closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null"))
            return null
        }
        // A null configuration falls back to the default background colour.
        return Overlay(activity, configuration ?: ImageNoticeConfiguration())
    }

    protected class Overlay(activity: Activity, configuration: ImageNoticeConfiguration) {

        private val root = FrameLayout(activity)
        private val image = ImageView(activity)
        /**
         * Public so subclasses can set the click listener that moves between pages or closes the
         * notice.
         */
        val close = ImageButton(activity)

        init {
            root.setBackgroundColor(configuration.backgroundColor)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            // The image is added before the close button, so the button draws above it.
            root.addView(image, FrameLayout.LayoutParams(MATCH, MATCH))
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            close.contentDescription = "close"
            // TOP or END puts the button in the top right in left-to-right layouts and the top
            // left in right-to-left ones.
            root.addView(close, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.END))
            // addContentView puts the overlay on top of the activity's existing content rather
            // than replacing it.
            activity.addContentView(root, ViewGroup.LayoutParams(MATCH, MATCH))
        }

        fun showPage(page: ImageNoticeInfo.Page, eventCallback: GamebaseDataCallback<String>) {
            // Clears the previous page's image at once, so it never shows under the new page while
            // that page loads.
            image.setImageDrawable(null)
            // The tag marks which page this view now shows; the loader checks it before setting
            // its bitmap.
            image.tag = page
            // A click reports the page's clickScheme with no error. The listener is replaced for
            // each page.
            image.setOnClickListener { eventCallback.onCallback(page.clickScheme, null) }
            // Each page shown starts its own background thread for the network read.
            thread {
                val bitmap: Bitmap? = try {
                    // use closes the stream. decodeStream gives null for data it cannot decode,
                    // and then nothing is set.
                    URL(page.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    // Any failure is logged as a warning and leaves the view empty.
                    Logger.w(TAG, "Image of notice ${page.imageNoticeId} not loaded: $e")
                    null
                }
                // The identity check drops a late bitmap when another page was shown in the
                // meantime. For example, if page A loads slowly after the view moved on to page B,
                // A's bitmap is discarded.
                UiThreadHelper.runOnUiThread { if (image.tag === page && bitmap != null) image.setImageBitmap(bitmap) }
            }
        }

        /**
         * Once removed, the parent is null, so a second call does nothing.
         */
        fun remove() {
            (root.parent as? ViewGroup)?.removeView(root)
        }
    }

    companion object {
        private const val TAG = "GamebaseImageNotice"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseImageNotice"
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
