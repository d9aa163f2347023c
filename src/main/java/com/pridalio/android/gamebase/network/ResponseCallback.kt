/*
 * A single-method callback that receives the answer together with the request it belongs to.
 */
package com.pridalio.android.gamebase.network

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.request.WebSocketRequest

/**
 * Gets the game server's answer to one WebSocket request: a response, or the error that ended it.
 */
interface ResponseCallback {
    /**
     * The request comes back with the answer so the receiver can tell which one it is. response
     * and e are both nullable.
     */
    fun onResponse(request: WebSocketRequest, response: WebSocketResponse?, e: GamebaseException?)
}
