/*
 * Shows pages one at a time in a single overlay. Each press of close moves to the next page, and
 * the press after the last page removes the overlay and reports the close with no error.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/**
 * Shows the pages as popups one after another; closing the last one closes the notice.
 */
class PopupImageNoticeManager : ImageNoticeManager() {

    override fun show(
        activity: Activity?,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        // Without an activity, overlay() has already reported the error, so nothing more happens.
        val overlay = overlay(activity, configuration, closeCallback) ?: return
        // Captured by the lambda, so the first call and every click share the same index.
        var index = 0
        val next = {
            if (index < info.pages.size) {
                // With 2 pages: the first call shows page 0, the first click shows page 1, and the
                // second click removes the overlay and calls closeCallback(null). With 0 pages,
                // the first call closes at once.
                overlay.showPage(info.pages[index++], eventCallback)
            } else {
                overlay.remove()
                closeCallback.onCallback(null)
            }
        }
        next()
        overlay.close.setOnClickListener { next() }
    }
}
