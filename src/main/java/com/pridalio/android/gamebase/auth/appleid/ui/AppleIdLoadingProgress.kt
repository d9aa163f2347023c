/*
 * Builds the Apple ID loading indicator: an ImageView that shows the Apple ID loading animation
 * drawable, with its own timeout value in place of the base one.
 */
package com.pridalio.android.gamebase.auth.appleid.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.ui.GamebaseProgress

internal class AppleIdLoadingProgress(logTag: String) : GamebaseProgress(logTag) {

    override val timeoutMillis: Int = 10944000

    override fun createProgressView(activity: Activity): View {
        return ImageView(activity).apply {
            // Only the background is set; the ImageView gets no source image.
            setBackgroundResource(R.drawable.gamebase_appleid_loading_animation)
        }
    }

}
