/*
 * Shows pages in a single overlay, switching on a main-thread Handler every
 * ROLLING_INTERVAL_MILLIS. Only the close button ends the display, and it cancels the pending
 * switch before removing the overlay.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/**
 * Shows the pages in one place, rolling to the next every ROLLING_INTERVAL_MILLIS until closed.
 */
class RollingImageNoticeManager : ImageNoticeManager() {

    /**
     * Main looper, so every page switch runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun show(
        activity: Activity?,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        val overlay = overlay(activity, configuration, closeCallback) ?: return
        val roll = object : Runnable {
            // Lives in the runnable and grows on every run.
            var index = 0

            override fun run() {
                // With no pages, nothing is shown or scheduled, and the overlay stays up until
                // close is pressed.
                if (info.pages.isEmpty()) return
                // The modulo wraps the growing index; for example, 3 pages show 0, 1, 2, 0, and so
                // on.
                overlay.showPage(info.pages[index++ % info.pages.size], eventCallback)
                // A single page is shown once and not scheduled again.
                if (info.pages.size > 1) handler.postDelayed(this, ROLLING_INTERVAL_MILLIS)
            }
        }
        roll.run()
        overlay.close.setOnClickListener {
            // Removes the pending switch first, so no page is set on an overlay that is already
            // removed.
            handler.removeCallbacks(roll)
            overlay.remove()
            closeCallback.onCallback(null)
        }
    }

    companion object {
        const val ROLLING_INTERVAL_MILLIS = 3000L
    }
}
