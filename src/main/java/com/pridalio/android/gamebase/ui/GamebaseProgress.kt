/*
 * Lays one progress view over an activity's content until dismiss() or the timeout, which is
 * posted on a main-thread handler. show always dismisses first, so an instance has at most one
 * view and one pending timeout. Subclasses may swap the view and the timeout. An AnimationDrawable
 * background is started and stopped with the view.
 */
package com.pridalio.android.gamebase.ui

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.pridalio.android.gamebase.base.log.Logger

/**
 * A progress view laid over the activity's content until dismiss() or until timeoutMillis pass.
 */
open class GamebaseProgress(private val logTag: String) {

    /**
     * In milliseconds, so 30000 is 30 seconds. It is read at each show.
     */
    open val timeoutMillis: Int = 30000

    /**
     * Bound to the main looper so the timeout touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable {
        Logger.w(logTag, "Progress timed out after $timeoutMillis ms.")
        dismiss()
    }
    private var view: View? = null

    open fun createProgressView(activity: Activity): View = ProgressBar(activity)

    fun show(activity: Activity) {
        // An earlier view and its timer are removed, so repeated calls leave one of each.
        dismiss()
        val progressView = createProgressView(activity)
        activity.addContentView(
            progressView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        (progressView.background as? AnimationDrawable)?.start()
        view = progressView
        handler.postDelayed(timeout, timeoutMillis.toLong())
    }

    fun dismiss() {
        handler.removeCallbacks(timeout)
        view?.let {
            (it.background as? AnimationDrawable)?.stop()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        // With the view cleared and the timer removed, further dismiss calls do nothing.
        view = null
    }
}
