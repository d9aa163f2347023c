/*
 * Sends requests to the game server over one shared WebSocket and matches answers to them by
 * transactionId. send opens or reuses the socket and puts the request in pending before writing
 * it. Listener.onMessage takes it out again when the answer arrives. Closing or failure of a
 * socket fails every request still pending on that socket. Because finish removes the entry, each
 * callback runs at most once. sendRequest wraps this in a suspending call.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either

import com.cynovio.android.http.HttpRequester
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.network.ResponseCallback
import com.pridalio.android.gamebase.network.WebSocketResponse
import com.pridalio.android.gamebase.request.WebSocketRequest

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONException
import org.json.JSONObject

/**
 * Requests to the game server over one WebSocket (ws://<server URL>/ws); each answer is matched
 * to its request by transactionId.
 */
object WebSocketUtil {

    private const val TAG = "WebSocketUtil"
    private const val DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketUtil"

    /** The game-server WebSocket could not be reached or closed before the answer came. */
    const val SOCKET_ERROR = 110

    /**
     * Recording the socket lets a closing socket fail only the requests it carried.
     */
    private class Sent(val socket: WebSocket, val request: WebSocketRequest, val callback: ResponseCallback)

    private val client = OkHttpClient()
    /**
     * Callers' threads and OkHttp's listener thread touch this map concurrently.
     */
    private val pending = ConcurrentHashMap<String, Sent>()
    /**
     * Read and written only under the object's lock, through openSocket and closed.
     */
    private var socket: WebSocket? = null
    private var socketUrl: String? = null

    /**
     * SendRequestCallback gets the continuation and a shared flag that starts true.
     */
    suspend fun sendRequest(request: WebSocketRequest): Either<GamebaseException, WebSocketResponse> =
        suspendCancellableCoroutine { continuation ->
            val awaitingResponse = Ref.BooleanRef()
            awaitingResponse.element = true
            send(request, SendRequestCallback(awaitingResponse, continuation))
        }

    private fun send(request: WebSocketRequest, callback: ResponseCallback) {
        Logger.d(TAG, "send(${request.apiId}, ${request.transactionId})")
        // A failure here reports at once, before anything goes into pending.
        val webSocket = try {
            openSocket()
        } catch (e: IOException) {
            callback.onResponse(request, null, GamebaseError.newError(DOMAIN, SOCKET_ERROR, e))
            return
        }
        // Stored before send, so an answer arriving at once on the listener thread finds its
        // entry.
        pending[request.transactionId] = Sent(webSocket, request, callback)
        // OkHttp returns false when the socket is closing or closed or its outgoing queue is full.
        // The entry is then finished with an error right away.
        if (!webSocket.send(request.toJsonString())) {
            finish(request.transactionId, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "The WebSocket is closed."))
        }
    }

    @Synchronized
    private fun openSocket(): WebSocket {
        val url = HttpRequester.serverUrl().replaceFirst("http", "ws") + "/ws"
        socket?.let {
            // A socket for the same URL is reused even while it is still connecting, because
            // OkHttp queues the messages.
            if (url == socketUrl) return it
            // A changed server URL closes the old socket with normal code 1000. Its pending
            // requests fail when its listener reports the close or a failure.
            it.close(1000, null)
        }
        socketUrl = url
        return client.newWebSocket(Request.Builder().url(url).build(), Listener()).also { socket = it }
    }

    private fun finish(transactionId: String, response: WebSocketResponse?, error: GamebaseException?) {
        // Removing the entry before the callback runs means a late answer for a finished request
        // is only logged.
        val sent = pending.remove(transactionId)
        if (sent == null) {
            Logger.w(TAG, "No request waits for transactionId $transactionId")
            return
        }
        sent.callback.onResponse(sent.request, response, error)
    }

    private fun closed(webSocket: WebSocket, error: GamebaseException) {
        synchronized(this) {
            // The identity check keeps a newer socket that openSocket may have set meanwhile.
            if (socket === webSocket) socket = null
        }
        // filterValues copies the entries first, so finish can remove from pending during the
        // loop.
        pending.filterValues { it.socket === webSocket }.keys.forEach { finish(it, null, error) }
    }

    private class Listener : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = try {
                JSONObject(text)
            } catch (e: JSONException) {
                Logger.w(TAG, "Not a JSON answer: $text")
                return
            }
            // A missing id gives "", which matches no entry and is logged.
            val transactionId = json.optString("transactionId")
            // A missing or non-object body becomes an empty JSONObject.
            finish(transactionId, WebSocketResponse(transactionId, json.optJSONObject("body") ?: JSONObject()), null)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Replies to the server's close with 1000, so the handshake completes and onClosed
            // follows.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            closed(webSocket, GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "Closed: $code $reason"))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.w(TAG, "WebSocket failed: $t")
            // The throwable is kept as the error's cause for each pending request.
            closed(webSocket, GamebaseError.newError(DOMAIN, SOCKET_ERROR, t))
        }
    }
}
