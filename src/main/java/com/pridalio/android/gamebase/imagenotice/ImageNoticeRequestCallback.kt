/*
 * Receives the result of an image notice info request and decides what to show. Errors and empty
 * results go straight to the caller's callback. A notice of type ROLLING or POPUP gets a matching
 * manager, which is stored on the owning controller and then shown. The close and event callbacks
 * given to that manager log first and then forward to the caller's callback and data callback.
 * Unknown types end with error code 8003.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.util.isLoggableError

internal class ImageNoticeRequestCallback(

    private val callback: GamebaseCallback?,
    private val owner: ImageNoticeController,
    private val activity: Activity?,
    private val configuration: ImageNoticeConfiguration?,
    private val dataCallback: GamebaseDataCallback<String>?

) : GamebaseDataCallback<ImageNoticeInfo> {

    override fun onCallback(
        imageNoticeInfo: ImageNoticeInfo?,
        requestImageNoticeException: GamebaseException?
    ) {
        // The exception is checked first, so it wins even if info also arrived; an exception that
        // is not loggable falls through to the info checks.
        if (requestImageNoticeException.isLoggableError) {

            Logger.w(TAG, "requestImageNoticeInfo failed : $requestImageNoticeException")

            callback?.onCallback(requestImageNoticeException)
        } else if (imageNoticeInfo == null) {

            // No info and no reportable error counts as success with nothing to show, so the
            // callback gets null.
            callback?.onCallback(null)
        } else {

            Logger.v(TAG, "imageNoticeInfo : $imageNoticeInfo")

            if (!imageNoticeInfo.hasImageNotice) {

                callback?.onCallback(null)
            } else {

                // Wrapped so that each close and event is logged before it reaches the caller's
                // callbacks.
                val closeCallback =
                    GamebaseCallback { error -> notifyClose(callback, error) }

                val eventCallback =
                    GamebaseDataCallback<String> { result, error -> notifyEvent(dataCallback, result, error) }

                when (imageNoticeInfo.type) {

                    "ROLLING" -> {

                        // Stored on the owner before show, so the controller holds the active
                        // manager; a new request replaces any earlier manager.
                        owner.imageNoticeManager = RollingImageNoticeManager()

                        owner.imageNoticeManager?.run {

                            show(activity, configuration, imageNoticeInfo, closeCallback, eventCallback)
                        }
                    }
                    "POPUP" -> {

                        owner.imageNoticeManager = PopupImageNoticeManager()

                        owner.imageNoticeManager?.run {

                            show(activity, configuration, imageNoticeInfo, closeCallback, eventCallback)
                        }
                    }
                    else -> {

                        Logger.w(
                            TAG,
                            "type ${imageNoticeInfo.type} is not one of ROLLING or POPUP"
                        )

                        // Here the caller sees an error, unlike a missing notice, which completes
                        // with null.
                        callback?.onCallback(
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseImageNotice", 8003)
                        )
                    }
                }
            }
        }
    }

    companion object {

        private const val TAG = "GamebaseImageNotice"

        private fun notifyClose(callback: GamebaseCallback?, error: GamebaseException?) {

            Logger.d(
                TAG,
                "requestImageNoticeInfo.onClose(${error?.code} ${error?.message})"
            )

            callback?.onCallback(error)
        }

        private fun notifyEvent(callback: GamebaseDataCallback<String>?, result: String?, error: GamebaseException?) {

            Logger.d(TAG, "requestImageNoticeInfo.onEvent($result)")

            callback?.onCallback(result, error)
        }
    }
}
