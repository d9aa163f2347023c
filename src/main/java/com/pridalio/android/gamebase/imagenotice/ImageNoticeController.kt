/*
 * Fetches image notices over the WebSocket under the API id getImageNotices. It hands the parsed
 * ImageNoticeInfo, or the request error, to an ImageNoticeRequestCallback. That callback also
 * receives this controller, the activity, the configuration and both game callbacks, and decides
 * what is shown.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.request.WebSocketRequest
import com.pridalio.android.gamebase.websocket.WebSocketUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Requests the image notices from the game server and shows them; holds the manager showing them.
 */
class ImageNoticeController {

    var imageNoticeManager: ImageNoticeManager? = null

    /**
     * With the main dispatcher, onCallback runs on the UI thread. SupervisorJob keeps one failed
     * launch from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * callback gets the close (null) or the error; dataCallback gets the scheme of a clicked page.
     */
    fun showImageNotices(
        activity: Activity?,
        configuration: ImageNoticeConfiguration?,
        callback: GamebaseCallback?,
        dataCallback: GamebaseDataCallback<String>?
    ) {
        // Built before the request, so it captures the arguments of this call only.
        val requestCallback = ImageNoticeRequestCallback(callback, this, activity, configuration, dataCallback)
        scope.launch {
            // An error reaches onCallback with null info. A response has its body parsed by
            // ImageNoticeInfo.from, and then arrives with a null error.
            WebSocketUtil.sendRequest(WebSocketRequest(API_ID)).fold(
                { error -> requestCallback.onCallback(null, error) },
                { response -> requestCallback.onCallback(ImageNoticeInfo.from(response.body), null) }
            )
        }
    }

    companion object {
        const val API_ID = "getImageNotices"
    }
}
