/*
 * Pairs a transaction id with a parsed JSON body.
 */
package com.pridalio.android.gamebase.network

import org.json.JSONObject

/**
 * The game server's answer to the request with the same transactionId; body is its document.
 */
class WebSocketResponse(val transactionId: String, val body: JSONObject) {

    /**
     * Prints both fields, with the body as its JSON text.
     */
    override fun toString(): String = "WebSocketResponse(transactionId=$transactionId, body=$body)"
}
