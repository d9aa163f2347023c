/*
 * Builds the JSON text of one request, pairing the API name with a fresh id that the answer echoes
 * back.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.util.Utility

import org.json.JSONObject

/**
 * One request to the game server over the WebSocket; the answer carries the same transactionId.
 */
class WebSocketRequest(val apiId: String) {

    /**
     * A UUID with its dashes removed, so 32 hex characters, made once per request.
     */
    val transactionId: String = Utility.generateUuid().replace("-", "")

    fun toJsonString(): String =
        JSONObject().put("transactionId", transactionId).put("apiId", apiId).toString()
}
